/*
 * Holds the settings for one Bluetooth connection: device name and address, a service UUID with
 * read and write characteristic UUIDs, and a loopRead flag. Every constructor chains down to the
 * no-argument one, so the inherited type is Bluetooth unless setType changes it later. Equality
 * builds on the base class's type check and then compares the five strings.
 */
package com.evsavo.eshw.connect.config;

import android.text.TextUtils;

import com.evsavo.eshw.connect.config.base.ConnectConfig;
import com.evsavo.eshw.connect.config.base.ConnectType;

public class BleConnectConfig extends ConnectConfig
{
    private String deviceName;
    private String deviceAddress;
    private String serviceUUID;
    private String readCharacteristicUUID;
    private String writeCharacteristicUUID;
    /**
     * No constructor sets this, so it starts false; toString prints it but equals does not compare
     * it.
     */
    private boolean loopRead;


    public BleConnectConfig()
    {
        // Sets the inherited type field; the other constructors reach this through this(), so none
        // of them leaves type null.
        this.type = ConnectType.Bluetooth;
    }

    public BleConnectConfig(String deviceName, String deviceAddress)
    {
        // Runs the no-argument constructor first, so type is already Bluetooth before the device
        // fields are filled.
        this();
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
    }

    public BleConnectConfig(String deviceName, String deviceAddress, String serviceUUID, String readCharacteristicUUID, String writeCharacteristicUUID)
    {
        // Reuses the two-argument constructor for type, name and address; in the shorter
        // constructors the three UUID fields stay null.
        this(deviceName, deviceAddress);
        this.serviceUUID = serviceUUID;
        this.readCharacteristicUUID = readCharacteristicUUID;
        this.writeCharacteristicUUID = writeCharacteristicUUID;
    }

    public String getDeviceName()
    {
        return deviceName;
    }

    public void setDeviceName(String deviceName)
    {
        this.deviceName = deviceName;
    }

    public String getDeviceAddress()
    {
        return deviceAddress;
    }

    public void setDeviceAddress(String deviceAddress)
    {
        this.deviceAddress = deviceAddress;
    }

    public String getServiceUUID()
    {
        return serviceUUID;
    }

    public void setServiceUUID(String serviceUUID)
    {
        this.serviceUUID = serviceUUID;
    }

    public String getReadCharacteristicUUID()
    {
        return readCharacteristicUUID;
    }

    public void setReadCharacteristicUUID(String readCharacteristicUUID)
    {
        this.readCharacteristicUUID = readCharacteristicUUID;
    }

    public String getWriteCharacteristicUUID()
    {
        return writeCharacteristicUUID;
    }

    public void setWriteCharacteristicUUID(String writeCharacteristicUUID)
    {
        this.writeCharacteristicUUID = writeCharacteristicUUID;
    }

    public boolean isLoopRead()
    {
        return loopRead;
    }

    public void setLoopRead(boolean loopRead)
    {
        this.loopRead = loopRead;
    }

    @Override
    public boolean equals(Object o)
    {
        // null or any other type is not equal.
        if (!(o instanceof BleConnectConfig)) {
            return false;
        }
        BleConnectConfig oBleConnectConfig = (BleConnectConfig) o;

        // super.equals requires the same ConnectType, and TextUtils.equals counts two nulls as
        // equal, so two configs made with only a name and address still match. Two configs that
        // differ only in loopRead are equal.
        if (super.equals(o)
                && TextUtils.equals(deviceName, oBleConnectConfig.deviceName)
                && TextUtils.equals(deviceAddress, oBleConnectConfig.deviceAddress)
                && TextUtils.equals(serviceUUID, oBleConnectConfig.serviceUUID)
                && TextUtils.equals(readCharacteristicUUID, oBleConnectConfig.readCharacteristicUUID)
                && TextUtils.equals(writeCharacteristicUUID, oBleConnectConfig.writeCharacteristicUUID))
        {
            return true;
        }

        return false;
    }

    @Override
    public String toString()
    {
        // Prints the fields in declaration order with loopRead last, and a null field appears as
        // the text null, e.g. serviceUUID=null.
        return new StringBuilder()
                .append("BleConnectConfig [")
                .append("deviceName=").append(deviceName)
                .append(", deviceAddress=").append(deviceAddress)
                .append(", serviceUUID=").append(serviceUUID)
                .append(", readCharacteristicUUID=").append(readCharacteristicUUID)
                .append(", writeCharacteristicUUID=").append(writeCharacteristicUUID)
                .append(", loopRead=").append(loopRead)
                .append("]")
                .toString();
    }
}
