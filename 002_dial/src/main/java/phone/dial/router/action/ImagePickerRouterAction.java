/*
 * Handles an image request from the page by opening the camera or the image gallery, then sending
 * the chosen picture back as Base64 JPEG text. The chain instance receives the request in
 * chainResponsibilityTransmit, makes a fresh instance, registers it with the fragment as the
 * receiver of activity results and in the static actionMap, and runs callNativeExec on it. The
 * fragment later calls onHybridControllerResult on that same instance. That method decodes the
 * image, crops and rotates it when the request carried startX, startY, width or height, and
 * replies with {"image": ...} through the stored bridge callback.
 */
package phone.dial.router.action;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import phone.dial.api.DIALBridgeCallback;
import phone.dial.api.DIALHybridFragment;
import phone.dial.api.inter.DIALHybridControllerResult;
import phone.dial.router.base.BaseRouterAction;
import phone.dial.util.Base64Util;

public class ImagePickerRouterAction extends BaseRouterAction implements DIALHybridControllerResult {

    public static final String IMAGE_PICKER_ROUTER_ACTION = "imagePickerAction";

    public static final String IMAGE_PICKER_TYPE = "type";
    public static final String IMAGE_PICKER_START_X = "startX";
    public static final String IMAGE_PICKER_START_Y = "startY";
    public static final String IMAGE_PICKER_WIDTH = "width";
    public static final String IMAGE_PICKER_HEIGHT = "height";
    public static final String IMAGE_PICKER_URI = "uri";

    public static final String IMAGE_PICKER_URI_CALLBACK = "uri";
    public static final String IMAGE_PICKER_DATA_CALLBACK = "image";

    /**
     * Values of the request's type field; each is also used as the request code for
     * startActivityForResult.
     */
    private static final int IMAGE_PICKER_CAMERA = 0;
    private static final int IMAGE_PICKER_PHOTO = 1;
    /**
     * Shared by every instance and replaced with an empty map each time the chain constructor
     * runs; it holds per-request instances under their toString key until releaseRouterAction
     * removes them.
     */
    private static Map<String, ImagePickerRouterAction> actionMap;

    public ImagePickerRouterAction(){
        super();
    }

    /**
     * Builds the link that sits in the chain; the no-arg constructor makes per-request copies and
     * leaves routerAction and actionMap alone.
     */
    public ImagePickerRouterAction(BaseRouterAction routerHandler){
        super(routerHandler);
        routerAction = IMAGE_PICKER_ROUTER_ACTION;
        actionMap = new HashMap<>();
    }

    @Override
    public boolean chainResponsibilityTransmit(DIALHybridFragment dialHybridFragment, String jsonString, DIALBridgeCallback callback){
        // Work goes ahead only when the base check passes, but the method returns true either way.
        if(super.chainResponsibilityTransmit(dialHybridFragment, jsonString, callback)){

            ImagePickerRouterAction imagePickerRouterAction = new ImagePickerRouterAction();
            // The new instance has to become the fragment's result handler before the picker
            // starts, or the picked image would never reach its onHybridControllerResult.
            dialHybridFragment.setHybridControllerResult(imagePickerRouterAction);
            imagePickerRouterAction.setActionKey(imagePickerRouterAction.toString());
            actionMap.put(imagePickerRouterAction.getActionKey(), imagePickerRouterAction);

            imagePickerRouterAction.callNativeExec(dialHybridFragment, jsonString, callback);
        }
        return true;
    }

    @Override
    public void callNativeExec(DIALHybridFragment dialHybridFragment, String jsonString, DIALBridgeCallback callback){
        super.callNativeExec(dialHybridFragment, jsonString, callback);
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if(jsonObject.has(IMAGE_PICKER_TYPE)){
                // 0 opens the camera and 1 the gallery; any other value, or a missing type key,
                // starts nothing.
                if(jsonObject.getInt(IMAGE_PICKER_TYPE) == IMAGE_PICKER_CAMERA){
                    takePhotoFromCamera();
                }
                if(jsonObject.getInt(IMAGE_PICKER_TYPE) == IMAGE_PICKER_PHOTO){
                    takePhotoFromGallery();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void releaseRouterAction(String key) {
        actionMap.remove(key);
    }

    @Override
    public void onHybridControllerResult(int requestCode, int resultCode, final Intent data) {
        // 将图片结果传递给回调
        final JSONObject returnObject = new JSONObject();

        if(data != null){
            if(data.getData() != null){
                // Stream decoding runs off the UI thread and the reply is posted back with
                // runOnUiThread; it is still sent after an IOException or JSONException, in which
                // case the page receives {}.
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            InputStream in = mContext.getActivity().getContentResolver()
                                    .openInputStream(Uri.parse(data.getDataString()));
                            Bitmap bmp = BitmapFactory.decodeStream(in);
                            in.close();
                            String imageString = encodeToBase64(clipingBitmap(bmp), Bitmap.CompressFormat.JPEG, 100);
                            returnObject.put(IMAGE_PICKER_DATA_CALLBACK, imageString);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        mContext.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mBridgeCallback.callback(returnObject.toString());
                            }
                        });
                    }
                }.start();
            }else{
                // 没有 Uri 时读取 Intent 中返回的位图
                try {
                    // Without a Uri the bitmap is taken from the Intent extra named data; if that
                    // extra is absent the page still gets {}.
                    Bitmap photo = data.getParcelableExtra("data");
                    if(photo != null){
                        String imageString = encodeToBase64(clipingBitmap(photo), Bitmap.CompressFormat.JPEG, 100);
                        returnObject.put(IMAGE_PICKER_DATA_CALLBACK, imageString);
                    }
                    mBridgeCallback.callback(returnObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void takePhotoFromGallery(){
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
        i.putExtra("return-data", true);
        // Request code 1 matches the type value that chose this branch.
        mContext.startActivityForResult(i, IMAGE_PICKER_PHOTO);
    }

    private void takePhotoFromCamera(){
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        i.putExtra("return-data", true);
        mContext.startActivityForResult(i, IMAGE_PICKER_CAMERA);
    }

    /**
     * Compresses the whole bitmap into memory at the given quality, which is 100 in every call
     * here, and hands the bytes to Base64Util; the result is what the page receives under image.
     */
    private String encodeToBase64(Bitmap image, Bitmap.CompressFormat compressFormat, int quality){
        ByteArrayOutputStream byteArrayOuputStream = new ByteArrayOutputStream();
        image.compress(compressFormat, quality, byteArrayOuputStream);
        return Base64Util.encode(byteArrayOuputStream.toByteArray());
    }


    /**
     * Reads crop values from the inherited mJsonObj. If any of the four keys is present, all four
     * are read, and a missing one throws JSONException; that exception is caught and the image
     * comes back unchanged, just as when no key is present.
     */
    private Bitmap clipingBitmap(Bitmap image){
        try {
            JSONObject jsonObject = new JSONObject(mJsonObj);
            if(jsonObject.has(IMAGE_PICKER_START_X) || jsonObject.has(IMAGE_PICKER_START_Y) || jsonObject.has(IMAGE_PICKER_HEIGHT) || jsonObject.has(IMAGE_PICKER_WIDTH)){
                int x = jsonObject.getInt(IMAGE_PICKER_START_X);
                int y = jsonObject.getInt(IMAGE_PICKER_START_Y);
                // width and height become the right and bottom edges, not sizes. Example: startX
                // 10 with width 100 on an 80-pixel-wide image gives 110, which is over 80, so the
                // edge becomes 80 and x resets to 0, taking the full width. startY 20 with height
                // 50 on a 200-pixel-tall image gives 70 and keeps y at 20, so an 80 by 50 region
                // is cut.
                int width = x + jsonObject.getInt(IMAGE_PICKER_WIDTH);
                int height = y + jsonObject.getInt(IMAGE_PICKER_HEIGHT);
                if(width > image.getWidth()){
                    width = image.getWidth();
                    x = 0;
                }
                if(height > image.getHeight()){
                    height = image.getHeight();
                    y = 0;
                }
                Matrix m = new Matrix();
                // Every cropped result is also turned 90 degrees with filtering, so the 80 by 50
                // region above comes back 50 wide and 80 tall; images that are not cropped are not
                // rotated.
                m.postRotate(90);
                return Bitmap.createBitmap(image, x, y, width - x, height - y, m, true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return image;
    }

}
