/*
 * Wraps a list, Peripheral, of DeviceDataInfos entries, each made of six public String fields
 * describing one device.
 */
package cn.lanroren.anyhealth.model;

import java.util.ArrayList;

public class DeviceDataInfo {
    public ArrayList<DeviceDataInfos> Peripheral;

    public static class DeviceDataInfos {
        public String nickName;
        public String standardName;
        public String Address;
        public String picName;
        public String category;
        public String bindDate;

        /**
         * Prints every field in name='value' form under the label DeviceDataInfo, so a null field
         * appears as the text null; for example a null nickName gives nickName='null'.
         */
        @Override
        public String toString() {
            return "DeviceDataInfo{" +
                    "nickName='" + nickName + '\'' +
                    ", standardName='" + standardName + '\'' +
                    ", Address='" + Address + '\'' +
                    ", picName='" + picName + '\'' +
                    ", category='" + category + '\'' +
                    ", bindDate='" + bindDate + '\'' +
                    '}';
        }
    }
}
