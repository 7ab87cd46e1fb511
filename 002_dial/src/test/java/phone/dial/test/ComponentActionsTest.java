/*
 * Robolectric tests for the "component" chain. Each test sends an action through the bridge and
 * then checks the shown dialog or toast through shadows. Tapping a button runs the dialog's
 * listener; the main looper is then idled, and the JSON handed to the page's cb function is read
 * back. A null answer means the action showed its UI without replying.
 */
package phone.dial.test;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The component chain: dialogs and toasts. */
public class ComponentActionsTest extends HybridTestBase {

	/**
	 * Sends the action with the extra JSON fields on the "component" chain and returns what
	 * reached cb.
	 */
	private JSONObject component(String action, String more) throws Exception {
		return act("component", action, more);
	}

	/**
	 * performClick only queues the listener's work, so idle() must run before the answer can be
	 * read.
	 */
	private JSONObject tap(AlertDialog dialog, int button) throws Exception {
		dialog.getButton(button).performClick();
		idle();
		return answer();
	}

	@Test
	public void progressShowsAndCloses() throws Exception {
		// Showing the progress dialog sends nothing back to the page.
		assertNull(component("progressAction", "title:'T',message:'Loading'"));
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Loading", shadowOf(dialog).getMessage().toString());
		// A second call with close:1 dismisses the dialog that the first call opened.
		component("progressAction", "close:1");
		assertFalse(dialog.isShowing());
	}

	@Test
	public void datePickerAnswersTheSetDateWithMonthsFromOneOrNothingOnCancel() throws Exception {
		assertNull(component("datePickerAction", ""));
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from 0, so 1 is February; the answer adds one and reports month
		// 2. 2020 is a leap year, so day 29 is valid.
		dialog.updateDate(2020, 1, 29);
		assertJson("{'year':2020,'month':2,'day':29}", tap(dialog, BUTTON_POSITIVE));
		component("datePickerAction", "");
		// DatePickerDialog is an AlertDialog, so the same tap helper works; cancel answers an
		// empty object.
		assertJson("{}", tap((AlertDialog) ShadowDialog.getLatestDialog(), BUTTON_NEGATIVE));
	}

	@Test
	public void sheetAnswersTheTappedItemOrCancel() throws Exception {
		component("sheetAction", "items:['a','b'],cancel:'No'");
		// Tapping item index 1 answers clickBtn 1, the item's position in the list.
		shadowOf(getLatestAlertDialog()).clickOnItem(1);
		idle();
		assertJson("{'clickBtn':1}", answer());
		component("sheetAction", "items:['a','b'],cancel:'No'");
		// The cancel button answers -1, matching the alert's cancel code.
		assertJson("{'clickBtn':-1}", tap(getLatestAlertDialog(), BUTTON_NEGATIVE));
	}

	@Test
	public void alertShowsOnlyTheGivenButtonsAndAnswersConfirmOrCancel() throws Exception {
		// The alert answers only when a button is tapped, so nothing arrives right after it is
		// shown.
		assertNull(component("alertAction", "title:'T',message:'M',confirm:'OK',cancel:'No'"));
		AlertDialog dialog = getLatestAlertDialog();
		assertEquals("T", shadowOf(dialog).getTitle().toString());
		assertEquals("M", shadowOf(dialog).getMessage().toString());
		assertJson("{'clickBtn':-1}", tap(dialog, BUTTON_NEGATIVE));
		component("alertAction", "message:'M',confirm:'OK'");
		dialog = getLatestAlertDialog();
		// With no cancel key, no negative button is set, and it stays GONE.
		assertEquals(View.GONE, dialog.getButton(BUTTON_NEGATIVE).getVisibility());
		assertJson("{'clickBtn':0}", tap(dialog, BUTTON_POSITIVE));
	}

	@Test
	public void toastShowsTheMessage() throws Exception {
		assertNull(component("toastAction", "message:'hi'"));
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
	}
}
