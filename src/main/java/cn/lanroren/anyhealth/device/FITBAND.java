/*
 * Drives a fitness band by writing text commands that end in \r\n and interpreting the
 * notification replies, then turns the downloaded step records into per-day SportInfo summaries.
 * SetBraceletParam must come first, because it stores the user profile and derives stepLength and
 * bmr, which later parsing reads. BindBracelet and GetSportData only stage a command and start
 * service discovery. The discovery event in onReceive sends that command, and each reply advances
 * a small state machine keyed on the command field. Data blocks build up until the last one
 * arrives; then parseRecords fills sportRecords, and buildSportInfos folds them into
 * sportInfoList, which is delivered when a header reports zero blocks.
 */
package cn.lanroren.anyhealth.device;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.util.Log;

import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.ble.GattAttributes;
import cn.lanroren.ble.ISFBLEGattCallback;
import cn.lanroren.ble.SFBLE;
import cn.lanroren.ble.SFBLETools;
import cn.lanroren.ble.bracelet.ISFBLEBracelet;
import cn.lanroren.ble.bracelet.ISFBLEBraceletDataCallback;
import cn.lanroren.ble.bracelet.SFBLEBraceletEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Implements both the GATT event callback and the bracelet command interface, so the same instance
 * issues each request and receives its reply. All protocol state lives in instance fields, and
 * GetSportData resets the download part of it before each transfer.
 */
@SuppressLint("NewApi")
public class FITBAND implements ISFBLEGattCallback, ISFBLEBracelet {
    //region Constants
    public final static int CONST_MALE_IDLE_UPPER = 10;
    /**
     * Male upper bounds in steps per minute for each activity band. Each bound is exclusive, so
     * exactly 100 steps per minute counts as medium rather than low.
     */
    public final static int CONST_MALE_LOW_UPPER = 100;
    public final static int CONST_MALE_MED_UPPER = 120;
    public final static int CONST_MALE_HIGH_UPPER = 140;

    /**
     * Female bounds work the same way but sit 10 steps per minute lower from the low band upward.
     */
    public final static int CONST_FEMALE_IDLE_UPPER = 10;
    public final static int CONST_FEMALE_LOW_UPPER = 90;
    public final static int CONST_FEMALE_MED_UPPER = 110;
    public final static int CONST_FEMALE_HIGH_UPPER = 130;

    /**
     * Activity codes written to each record's hdzt entry. buildSportInfos tests them to split idle
     * time from active and aerobic time.
     */
    public final static int SPORT_STATE_IDLE = 1;
    public final static int SPORT_STATE_LOW = 6;
    public final static int SPORT_STATE_MED = 10;
    public final static int SPORT_STATE_HIGH = 14;
    public final static int SPORT_STATE_SUPER_HIGH = 18;
    //endregion

    private ISFBLEBraceletDataCallback dataCallback;
    private SFBLE sfble;
    private SFBLEBraceletEntity.BraceletParam braceletParam;
    private BluetoothGattService gattService;
    private BluetoothGattCharacteristic writeCharacteristic, notifyCharacteristic;
    private Handler handler;
    private float bmr;
    private float stepLength;
    /**
     * Also serves as protocol state: onReceive compares it with the expected command forms to
     * decide how to read a notification, so it must be set before each write.
     */
    private String command;//每次发送的命令值
    /**
     * Index of the data block currently requested, and the block count announced by the last
     * AT+DATA header. packetType is that header's first field, and only type 0 blocks are kept.
     */
    private int packetIndex = 0;
    private int totalPackets = 0;
    private int packetType = 0;
    /**
     * rxBuffer collects raw notification fragments until a header line or a 120-byte block is
     * complete. dataBuffer concatenates the type 0 blocks of one download.
     */
    private ByteArrayOutputStream rxBuffer = new ByteArrayOutputStream();
    private ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
    /**
     * Snapshot of dataBuffer taken after the final block; parseRecords reads it as consecutive
     * 6-byte records.
     */
    private byte[] completeData = null;
    /**
     * One map per 5-minute interval, with string values under kssj, jssj, sjbs, bxjl, hdzt and
     * rlxh. buildSportInfos reads these back and parses the numbers again.
     */
    private List<HashMap<String, String>> sportRecords = new ArrayList<>();
    /**
     * Created fresh by GetSportData, and buildSportInfos adds to it, so parsing needs GetSportData
     * to have run first. currentSport is the day summary being filled, which is always the list's
     * last element.
     */
    private List<SFBLEBraceletEntity.SportInfo> sportInfoList;
    private SFBLEBraceletEntity.SportInfo currentSport;
    private int stepCount = 0;

    public FITBAND(SFBLE ble, ISFBLEBraceletDataCallback callback, Handler handler) {
        this.dataCallback = callback;
        this.handler = handler;
        Init(ble);//初始化
    }

    //region Utility
    private static float estimateBmr(int sex, float height, float weight, int age) {
        // Sex 1 and sex 0 use different coefficient sets, and any other value leaves 0. For sex 1,
        // weight 70, height 175 and age 30: 13.7*70 + 5*175 - 6.8*30 + 66 = 959 + 875 - 204 + 66 =
        // 1696.
        float bmrValue = 0;
        if (sex == 1) {
            bmrValue = 13.7f * weight + 5.0f * height - 6.8f * age + 66;
        } else if (sex == 0) {
            bmrValue = 9.6f * weight + 1.8f * height - 4.7f * age + 655f;
        }
        return bmrValue;
    }

    /**
     * 获取日期为每天的时间,以"yyyy-MM-dd HH:mm:ss"格式传入
     *
     * @param str 日期
     */
    private int parseMinuteOfDay(String str) {
        // Keeps only the hour and minute of the parsed time and discards the date, so a time of
        // 10:35:00 gives 10*60 + 35 = 635.
        Date date = parseDate(str, "yyyy-MM-dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }

    /**
     * 以"yyyy-MM-dd HH:mm:ss"格式返回
     */
    private String formatTime(int time) {
        long initLong = 0;
        Date date = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Treats time as seconds after midnight of 2010-01-01 in the default time zone, so a
            // time of 300 becomes 2010-01-01 00:05:00. Multiplying by 1000L keeps large second
            // counts from overflowing int.
            initLong = simpleDateFormat.parse("2010-01-01").getTime();
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(initLong + time * 1000L));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * Returns null when the text does not match the pattern, after printing the stack trace.
     */
    private Date parseDate(String dateStr, String format) {
        Date date = null;
        try {
            date = new SimpleDateFormat(format).parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 命令行发送命令
     */
    private void sendCommand() {
        // Does nothing until service discovery has found the write characteristic. The value is
        // set at once, but the write itself is posted 200 ms later on handler.
        if (writeCharacteristic != null) {
            writeCharacteristic.setValue(command.getBytes());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sfble.SFBLE_WriteCharacteristic(writeCharacteristic);
                    Log.i("FITBAND", "命令：" + command.replace("\r\n", ""));
                }
            }, 200);
        }
    }
    //endregion

    // region 解析每5分钟的数据
    private void addRecord(int time, int stpValue) {
        // Builds one 5-minute record that ends at time, so its start is 300 seconds earlier.
        // Distance is steps times stepLength, and calories are steps times the per-step figure
        // from getCalories. With 550 steps and a stepLength of 0.71, bxjl is 390.5.
        HashMap<String, String> item = new HashMap<>();
        //record time
        item.put("kssj", formatTime(time - 5 * 60));
        item.put("jssj", formatTime(time));

        //step
        item.put("sjbs", String.valueOf(stpValue));

        //distance
        item.put("bxjl", String.valueOf(stpValue * stepLength));

        //activity state
        item.put("hdzt", String.valueOf(getActivityState(stpValue, 5)));

        //calories
        item.put("rlxh", String.valueOf(stpValue * getCalories()));

        sportRecords.add(item);
    }

    private void parseRecords() {
        // Each 6-byte slice holds a 2-bit status in the top bits of byte 0, a 30-bit seconds count
        // in the rest of bytes 0-3, and a step count in bytes 4-5.
        Object[] obj = SFStringUtil.splitAry(completeData, 6);

        for (int i = 0; i < obj.length; i++) {
            byte[] packet = (byte[]) obj[i];
            // For a first byte of 0xC5, the status is 3 and the time field keeps 0x05 as its high
            // byte.
            int dataStatus = (packet[0] >> 6) & 0x03;
            int timeStamp = SFBLETools.byteArrayToInt(new byte[]{(byte) (packet[0] & 0x3F), packet[1], packet[2], packet[3]});

            int stp = SFBLETools.byteArrayToInt(new byte[]{packet[4], packet[5]});
            Log.i("FITBAND", "Flag:" + dataStatus + "; Time:" + formatTime(timeStamp) + "; Value:" + stp);
            // Drops only slices whose status is 3 and whose step count is 0. Every other slice
            // becomes a record, including status 3 with steps.
            if (dataStatus != 0x03 || stp != 0) {
                addRecord(timeStamp, stp);
            }
        }
    }
    //endregion

    // region 分析运动数据
    private int getActivityState(int stpCnt, int duration) {
        // Divides steps by the minutes in duration and compares the rate with the bounds for the
        // user's sex; any sex other than 1 or 0 yields idle. For example, 550 steps over 5 minutes
        // is 110 per minute: medium for sex 1 (below 120) but high for sex 0 (not below 110).
        int result = SPORT_STATE_IDLE;
        int gender = braceletParam.getiSex();
        float stepPerMinute = (float) stpCnt / duration;
        if (gender == 1) {
            if (stepPerMinute < CONST_MALE_IDLE_UPPER) {
                result = SPORT_STATE_IDLE;
            } else if (stepPerMinute < CONST_MALE_LOW_UPPER) {
                result = SPORT_STATE_LOW;
            } else if (stepPerMinute < CONST_MALE_MED_UPPER) {
                result = SPORT_STATE_MED;
            } else if (stepPerMinute < CONST_MALE_HIGH_UPPER) {
                result = SPORT_STATE_HIGH;
            } else {
                result = SPORT_STATE_SUPER_HIGH;
            }
        } else if (gender == 0) {
            if (stepPerMinute < CONST_FEMALE_IDLE_UPPER) {
                result = SPORT_STATE_IDLE;
            } else if (stepPerMinute < CONST_FEMALE_LOW_UPPER) {
                result = SPORT_STATE_LOW;
            } else if (stepPerMinute < CONST_FEMALE_MED_UPPER) {
                result = SPORT_STATE_MED;
            } else if (stepPerMinute < CONST_FEMALE_HIGH_UPPER) {
                result = SPORT_STATE_HIGH;
            } else {
                result = SPORT_STATE_SUPER_HIGH;
            }
        }
        return result;
    }

    //region 创造运动库的数据
    private void buildSportInfos() {
        // Walks the records in order. A new day summary starts only when the stored date is before
        // the record's start date; a record from the same or an earlier day goes into the current
        // summary.
        for (int index = 0; index < sportRecords.size(); index++) {
            HashMap<String, String> item = sportRecords.get(index);
            if (currentSport == null) {//如果是null添加这个SportInfo对象保存所有的信息
                currentSport = SFBLEBraceletEntity.getInstance().new SportInfo();
                sportInfoList.add(currentSport);
            } else {
                // dtCLSJ holds the yyyy-MM-dd part of the previous record's start time, set at the
                // end of each iteration.
                Date destDate = parseDate(currentSport.getDtCLSJ(), "yyyy-MM-dd");
                Date testDate = parseDate(item.get("kssj").substring(0, 10), "yyyy-MM-dd");
                if (destDate.before(testDate)) {//记录的日期早于本条记录的日期时，添加一个新的SportInfo对象
                    currentSport = SFBLEBraceletEntity.getInstance().new SportInfo();
                    sportInfoList.add(currentSport);
                }
            }
            Log.i("FITBAND", "开始:" + item.get("kssj") + ";结束:" + item.get("jssj") + ";步数:" + item.get("sjbs") + ";距离:" + Math.round(Float.parseFloat(item.get("bxjl"))) + ";状态:" + item.get("hdzt") + ";消耗:" + item.get("rlxh"));

            // Totals add each interval's rounded distance. The comma-terminated strings grow by
            // one entry per interval, so their entries line up by position.
            currentSport.setiBXJL(currentSport.getiBXJL() + Math.round(Float.parseFloat(item.get("bxjl"))));//记录历史步行距离
            currentSport.setiSJBS(currentSport.getiSJBS() + Integer.valueOf(item.get("sjbs")));//记录历史实际步数
            currentSport.setDblBMR(bmr);//记录每天基础代谢
            currentSport.setDblRLXH(currentSport.getDblRLXH() + Double.valueOf(item.get("rlxh")));
            // Start and end are stored as minutes of the day, so an interval from 10:30 to 10:35
            // appends 630 and 635.
            currentSport.setAiKSSJ((currentSport.getAiKSSJ() == null ? "" : currentSport.getAiKSSJ()) + String.valueOf(parseMinuteOfDay(item.get("kssj"))) + ",");
            currentSport.setAiJSSJ((currentSport.getAiJSSJ() == null ? "" : currentSport.getAiJSSJ()) + String.valueOf(parseMinuteOfDay(item.get("jssj"))) + ",");
            currentSport.setAiSJBS((currentSport.getAiSJBS() == null ? "" : currentSport.getAiSJBS()) + item.get("sjbs") + ",");
            currentSport.setAiBXJL((currentSport.getAiBXJL() == null ? "" : currentSport.getAiBXJL()) + String.valueOf(Math.round(Float.parseFloat(item.get("bxjl")))) + ",");
            currentSport.setAiHDZT((currentSport.getAiHDZT() == null ? "" : currentSport.getAiHDZT()) + item.get("hdzt") + ",");
            currentSport.setAdblRLXH((currentSport.getAdblRLXH() == null ? "" : currentSport.getAdblRLXH()) + item.get("rlxh") + ",");
            currentSport.setDtCLSJ(item.get("kssj").substring(0, 10));
            // Each interval counts as 5 minutes. Idle adds to idle time and idle calories, low
            // adds to active time only, and medium, high and super-high add to both active and
            // aerobic time.
            if (Integer.valueOf(item.get("hdzt")) == SPORT_STATE_IDLE) {
                currentSport.setiKXSJ(currentSport.getiKXSJ() + 5);//记录历史空闲时间
                currentSport.setDblKXXH(currentSport.getDblKXXH() + Double.valueOf(item.get("rlxh")));
            } else if (Integer.valueOf(item.get("hdzt")) == SPORT_STATE_LOW) {
                currentSport.setiHDSJ(currentSport.getiHDSJ() + 5);//记录历史运动时间
                currentSport.setDblHDXH(currentSport.getDblHDXH() + Double.valueOf(item.get("rlxh")));
            } else if (Integer.valueOf(item.get("hdzt")) == SPORT_STATE_MED) {
                currentSport.setiHDSJ(currentSport.getiHDSJ() + 5);//记录历史运动时间
                currentSport.setiYXSJ(currentSport.getiYXSJ() + 5);//记录历史有氧运动时间
                currentSport.setDblHDXH(currentSport.getDblHDXH() + Double.valueOf(item.get("rlxh")));
            } else if (Integer.valueOf(item.get("hdzt")) == SPORT_STATE_HIGH) {
                currentSport.setiHDSJ(currentSport.getiHDSJ() + 5);
                currentSport.setiYXSJ(currentSport.getiYXSJ() + 5);
                currentSport.setDblHDXH(currentSport.getDblHDXH() + Double.valueOf(item.get("rlxh")));
            } else if (Integer.valueOf(item.get("hdzt")) == SPORT_STATE_SUPER_HIGH) {
                currentSport.setiHDSJ(currentSport.getiHDSJ() + 5);
                currentSport.setiYXSJ(currentSport.getiYXSJ() + 5);
                currentSport.setDblHDXH(currentSport.getDblHDXH() + Double.valueOf(item.get("rlxh")));
            }
            sportInfoList.set(sportInfoList.size() - 1, currentSport);//每条记录都存储信息接口类里面
        }
    }
    //endregion

    //计算步长
    private float getStepLength() {
        float factor;
        // Picks a step-length factor by height band, with each lower bound inclusive, so a height
        // of 165 falls in the next band and gives 0.71.
        double height = braceletParam.getiHeight();
        if (height < 150) {
            factor = 0.59f;
        } else if (height < 165) {
            factor = 0.64f;
        } else if (height < 180) {
            factor = 0.71f;
        } else if (height < 195) {
            factor = 0.77f;
        } else if (height >= 195) {
            factor = 0.83f;
        } else {
            factor = 0.70f;
        }
        return factor;
    }

    //计算热量
    private double getCalories() {
        // Per-step calorie figure that grows in proportion to stepLength and weight. For a
        // stepLength of 0.71 and a weight of 60 it is about 0.031, so 550 steps give about 17.
        return 0.53f * stepLength * 0.0006213712f * braceletParam.getdWeight() * 2.204622507095337D;
    }

    /**
     * 接收数据块，拼接后处理
     *
     * @param data 收到的数据
     */
    private void onDataReceived(byte[] data) {
        try {
            // Fragments are appended until the buffer text holds both a line ending and AT+DATA,
            // which marks a header reply rather than binary block data.
            rxBuffer.write(data);
            if (rxBuffer.toString().contains("\r\n") && rxBuffer.toString().contains("AT+DATA")) {
                Log.i("FITBAND", "接收：" + rxBuffer.toString().replace("\r\n", ""));
                // The text after the colon is split on commas: field 0 is the type, field 3 the
                // block index and field 4 the block count. For example, AT+DATA:0,1,1,2,5 gives
                // type 0, index 2 and total 5.
                packetType = Integer.parseInt(rxBuffer.toString().split(":")[1].split(",")[0]);//第一组数据是type
                packetIndex = Integer.parseInt(rxBuffer.toString().split(":")[1].split(",")[3]);//第四组数据是包sub下标
                totalPackets = Integer.parseInt(rxBuffer.toString().split(":")[1].split(",")[4]);//第五组数据是总包数
                rxBuffer.reset();
                // A block count of 0 ends the download and delivers sportInfoList, which was
                // filled when the last block arrived.
                if (totalPackets == 0) {
                    //fitness data end
                    dataCallback.onGetSportData(sportInfoList);
                }
            } else if (rxBuffer.size() == 120) {
                switch (packetType) {
                    case 0:
                        //fitness data
                        dataBuffer.write(rxBuffer.toByteArray());
                        break;
                    default:
                        break;
                }
                rxBuffer.reset();//接收完块就重置对象
                // The index is zero-based, so with 5 blocks the data is parsed when block 4
                // arrives, before the next request goes out.
                if (packetIndex == totalPackets - 1) {
                    //接收完了
                    Log.i("FITBAND", "包全部接收结束");
                    completeData = dataBuffer.toByteArray();
                    parseRecords();//解析5分钟数据
                    buildSportInfos();//创造对象运动记录
                }
                // After each block the next index is requested, including one past the last block.
                // command and packetIndex change together, so onReceive keeps routing replies to
                // this method.
                if (packetIndex < totalPackets) {
                    packetIndex = packetIndex + 1;
                    command = "AT+DATA=" + packetIndex + "\r\n";
                    sendCommand();
                    Log.i("FITBAND", "包体接收结束,继续下一个包" + packetIndex);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Override
    @Override
    public void BindBracelet() {
        // Only stages the bond command; it is sent once discovery completes in onReceive.
        command = "AT+BOND\r\n";
        sfble.SFBLE_DiscoverServices();
    }

    @Override
    public void GetSportData() {
        // Resets the download state so that a repeated call starts clean. The first command sends
        // the bracelet time, and data requests follow its acknowledgement, so braceletParam must
        // already be set.
        sportInfoList = new ArrayList<>();
        currentSport = null;
        sportRecords.clear();
        dataBuffer.reset();
        packetIndex = 0;
        command = "AT+DT=" + braceletParam.getsBraceletTime() + "\r\n";//将手环时间传送给手环
        sfble.SFBLE_DiscoverServices();//重新查找服务，为了数据传送
    }

    @Override
    public void GetStepData() {

    }

    @Override
    public void GetSleepData() {

    }

    @Override
    public void GetBraceletInfo() {

    }

    @Override
    public void GetAllData() {

    }

    @Override
    public void SetBraceletParam(SFBLEBraceletEntity.BraceletParam paramSet) {
        // Must come before GetSportData, since the time command, step length, bmr and activity
        // bands all read this profile.
        braceletParam = paramSet;
        stepLength = getStepLength();
        bmr = estimateBmr(paramSet.getiSex(), paramSet.getiHeight(), (float) paramSet.getdWeight(), paramSet.getiAge());
        dataCallback.onSetBraceletParam(true);
    }

    @Override
    public void Init(SFBLE ble) {
        this.sfble = ble;
    }

    @Override
    public void UnInit() {
        this.sfble = null;
    }

    @Override
    public void onReceive(int type, BluetoothGattCharacteristic characteristic) {
        // On the discovery event, caches the characteristics, enables notifications and sends
        // whichever command BindBracelet or GetSportData staged.
        if (type == 23) {
            // 服务已发现
            Log.i("FITBAND", "发现服务");
            gattService = sfble.SFBLE_GetSupportedGattService(UUID.fromString(GattAttributes.FITBAND_UART_SERVICE));
            writeCharacteristic = sfble.SFBLE_GetCharacteristic(gattService, UUID.fromString(GattAttributes.FITBAND_WRITE_character));
            notifyCharacteristic = sfble.SFBLE_GetCharacteristic(gattService, UUID.fromString(GattAttributes.FITBAND_NOTIFY_character));
            if (notifyCharacteristic != null) {
                sfble.SFBLE_SetCharacteristicNotification(notifyCharacteristic, true, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            }
            sendCommand();
            dataCallback.onDiscoverServices(true);
        } else if (type == 24) {
            // 收到通知数据
            String data = SFStringUtil.hexStr2Str(SFStringUtil.toHexString(characteristic.getValue()));
            // The stored command selects the handler: bond result, time acknowledgement or block
            // data.
            if (command.equals("AT+BOND\r\n")) {//第一次绑定手环，返回是否绑定成功
                if (data.equals("AT+BOND:OK\r\n")) {
                    Log.i("FITBAND", "绑定成功");
                    dataCallback.onBindBracelet(true);
                } else if (data.equals("AT+BOND:ERR\r\n")) {
                    Log.i("FITBAND", "绑定失败");
                    dataCallback.onBindBracelet(false);
                    // A rejected bond also drops the connection.
                    sfble.SFBLE_Disconnect();
                }
            } else if (command.equals("AT+DT=" + braceletParam.getsBraceletTime() + "\r\n")) {//设置时间响应
                if (data.equals("AT+DT:" + braceletParam.getsBraceletTime() + "\r\n")) {
                    Log.i("FITBAND", "设置时间成功");
                    // Requests the block at the current packetIndex, which GetSportData sets to 0.
                    command = "AT+DATA=" + packetIndex + "\r\n";
                    sendCommand();
                } else {
                    // After a failed time reply no data request is sent, so the download does not
                    // start.
                    Log.i("FITBAND", "设置时间失败");
                }
            } else if (command.equals("AT+DATA=" + packetIndex + "\r\n")) {//包数据的块传送数据
                onDataReceived(characteristic.getValue());
            }
        }
    }

    //endregion
}
