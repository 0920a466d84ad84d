/*
 * Holds fixed values for the mat's BLE link: the device names, the service and characteristic
 * UUIDs used to read and write, and the command strings sent to the device.
 */
package com.obravel.www.bean;

public class MatParam {
    //蓝牙设备名
    public static final String BLE_NAME = "WRYS-02-BLE";
    public static final String BLE_NAME_OLD = "LPx70-Ali";

    //蓝牙连接服务ID
    public static final String SERVICE_ID = "0000FEB3-0000-1000-8000-00805F9B34FB";
    //读取蓝牙返回数据服务ID
    public static final String CharacteristicId_READ = "0000FED6-0000-1000-8000-00805F9B34FB";
    //写入指令到蓝牙服务ID
    public static final String CharacteristicId_WRITE = "0000FED7-0000-1000-8000-00805F9B34FB";

    //激活指令
    public static final String ORDER_ACTIVATION = "550D01010FAA";
    //查询蓝牙状态
    public static final String ORDER_FETCH_BLE_STATUS = "5520010021AA";
    //查询BLE MAC地址
    public static final String ORDER_FETCH_MAC_ADDRESS = "5530010132AA";
}
