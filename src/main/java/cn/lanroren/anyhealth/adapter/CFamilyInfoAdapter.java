/*
 * Fills six fixed list rows, one per health metric: brisk walking, running, weight, blood
 * pressure, blood glucose and blood lipids. The data comes from seven lists of
 * Name/Value/Unit/Time entries handed to the constructor. For each row, getView picks the two
 * relevant entries, rounds their values for display and works out the newest record day with
 * laterDate. It then counts the whole days since that day with daysSince and writes a
 * grey-and-orange caption. Every row's remind text and next layout get the constructor's two
 * listeners, tagged with the row's day count and label. The dayCount, hasRecord and latestDate
 * fields are shared by all rows and are overwritten on each getView call.
 */
package cn.lanroren.anyhealth.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealth.R;
import cn.lanroren.anyhealth.model.CFamilyInfoData;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class CFamilyInfoAdapter extends BaseAdapter {
    private Context context;
    private View.OnClickListener remindClickListener,nextClickListener;

    /**
     * The constructor replaces these empty initial lists with the caller's own list references,
     * not copies. Changes the caller makes to them therefore show up on the next getView.
     */
    private ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> stepList = new ArrayList<CFamilyInfoData.CFamilyInfoDataInfo>();
    private ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> runList = new ArrayList<CFamilyInfoData.CFamilyInfoDataInfo>();
    private ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> weightList = new ArrayList<CFamilyInfoData.CFamilyInfoDataInfo>();
    private ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> bpList = new ArrayList<CFamilyInfoData.CFamilyInfoDataInfo>();
    private ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> fastingGlucoseList = new ArrayList<CFamilyInfoData.CFamilyInfoDataInfo>();
    private ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> postMealGlucoseList = new ArrayList<CFamilyInfoData.CFamilyInfoDataInfo>();
    private ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> lipidList = new ArrayList<CFamilyInfoData.CFamilyInfoDataInfo>();

    /**
     * Holds -1 when a row has no dated record, otherwise the whole days since its newest record.
     * Each getView branch rewrites it before putting it into the remind tag, so it only ever
     * reflects the row bound last.
     */
    private int dayCount = 0;
    private boolean hasRecord = false;
    /**
     * Written only by the glucose row, and only when both glucose entries carry a Time; every
     * other branch works with its local latestDate1 instead.
     */
    private String latestDate;

    /**
     * Every list must be non-null, since getView iterates or indexes each one. The two glucose
     * lists must also hold at least one entry, because getView reads their element 0 directly.
     */
    public CFamilyInfoAdapter(Context context, View.OnClickListener remindClickListener, View.OnClickListener nextClickListener, ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> stepList, ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> runList, ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> weightList, ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> bpList,
                                  ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> fastingGlucoseList, ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> postMealGlucoseList, ArrayList<CFamilyInfoData.CFamilyInfoDataInfo> lipidList) {
        this.context = context;
        this.remindClickListener = remindClickListener;
        this.nextClickListener = nextClickListener;
        this.stepList = stepList;
        this.runList = runList;
        this.weightList = weightList;
        this.bpList = bpList;
        this.fastingGlucoseList = fastingGlucoseList;
        this.postMealGlucoseList = postMealGlucoseList;
        this.lipidList = lipidList;
    }

    @Override
    public int getCount() {
        // Fixed at six rows, matching positions 0–5 in getView, no matter how many entries the
        // lists hold.
        return 6;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * DateFormat.parse reads from the start of the text and may ignore what follows, so a Time
     * such as a date followed by a clock time still parses to local midnight of its yyyy-MM-dd
     * part. If the text does not parse, the exception is caught and the result stays 0.
     */
    private int daysSince(String recordTime){
        int dayCount = 0;
        try {
            Long timeNow = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Long timeDB =  simpleDateFormat.parse(recordTime).getTime();

            // There are 86,400,000 milliseconds in a day, and long division truncates toward zero.
            // For example, 60 hours after the record day's midnight gives 2 and 23 hours gives 0;
            // a future date gives 0 or a negative count.
            dayCount = (int)((timeNow - timeDB)/(1000*60*60*24));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dayCount;
    }

    /**
     * Returns whichever of two yyyy-MM-dd-prefixed strings falls on the later day, cut to 10
     * characters. Identical strings skip parsing. Two different strings on the same day parse to
     * the same midnight, so date1 wins. If either fails to parse, the caught exception leaves ""
     * as the result, which getView treats as no record.
     */
    private String laterDate(String date1, String date2){
        String laterDate = "";
        try {
            if(date1.equals(date2))
                laterDate = date1;
            else{
                Long timeDB1 =  new SimpleDateFormat("yyyy-MM-dd").parse(date1).getTime();
                Long timeDB2 =  new SimpleDateFormat("yyyy-MM-dd").parse(date2).getTime();
                if(timeDB1 > timeDB2)
                    laterDate = date1;
                else if(timeDB1 < timeDB2)
                    laterDate = date2;
                else
                    laterDate = date1;
            }
            // Keeps only the first 10 characters, the yyyy-MM-dd part, so the caption shows a day
            // without any trailing text.
            if(laterDate.length() > 10)
                laterDate = laterDate.substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return laterDate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        FamilyItemHolder holder;
        // Row views are recycled. Inflation and the nine findViewById lookups happen only when
        // convertView is null; otherwise the FamilyItemHolder stored in the view's tag is reused.
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_cfamilyinfo, null);
            holder = new FamilyItemHolder();

            holder.remindText = (TextView) view.findViewById(R.id.tvRemind);
            holder.typeLabel = (TextView) view.findViewById(R.id.tvLX);
            holder.icon = (ImageView) view.findViewById(R.id.ivIcon);
            holder.nextLayout = (LinearLayout) view.findViewById(R.id.llNext);
            holder.content1 = (TextView) view.findViewById(R.id.tvContent1);
            holder.content2 = (TextView) view.findViewById(R.id.tvContent2);
            holder.typeContent1 = (TextView) view.findViewById(R.id.tvLXContent1);
            holder.typeContent2 = (TextView) view.findViewById(R.id.tvLXContent2);
            holder.recordDate = (TextView) view.findViewById(R.id.tvJLDate);

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (FamilyItemHolder) view.getTag();
        }

        // A recycled view still shows the previous row's values. Clearing both fields first means
        // a list with no entry of the expected Name leaves them blank rather than showing another
        // row's numbers.
        holder.content1.setText("");
        holder.content2.setText("");
        // Positions 0–3 and 5 follow one pattern: scan the row's list by Name, put the first
        // metric in content1 and the second in content2, and build latestDate1 from their Times.
        // Position 4 instead reads element 0 of both glucose lists.
        if (position == 0) {
            String latestDate1 = "";
            holder.icon.setImageResource(R.mipmap.icon_family_sport);
            holder.typeLabel.setText("健走");
            holder.remindText.setText("提醒运动");
            for(int i = 0; i < stepList.size(); i++){
                if(stepList.get(i).Name.equals("步数")) {
                    // Rounded half-up to a whole number before Unit is appended; a Value of 1234.5
                    // displays as 1235 followed by the unit.
                    holder.content1.setText(new BigDecimal(stepList.get(i).Value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() + stepList.get(i).Unit);
                    // Only a non-empty Time replaces latestDate1, so an undated step entry keeps
                    // any date already found.
                    if(!TextUtils.isEmpty(stepList.get(i).Time))
                        latestDate1 = stepList.get(i).Time;
                }else if(stepList.get(i).Name.equals("消耗")) {
                    holder.content2.setText(new BigDecimal(stepList.get(i).Value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() + stepList.get(i).Unit);
                    // If a date is already held, laterDate keeps the later day. Otherwise this
                    // Time is taken as it is, even when empty. The result therefore depends on the
                    // order of the entries in the list.
                    if(TextUtils.isEmpty(latestDate1))
                        latestDate1 = stepList.get(i).Time;
                    else
                        latestDate1 = laterDate(latestDate1, stepList.get(i).Time);
                }
            }

            // An empty date means no record was found. In that case dayCount is -1 (the reminder's
            // "never" text) and the "days since" line is cleared.
            if(TextUtils.isEmpty(latestDate1)) {
                dayCount = -1;
                hasRecord = false;
            } else {
                dayCount = daysSince(latestDate1);
                hasRecord = true;
            }

            // Html.fromHtml lets the day count appear in orange (#FF9561) among grey (#AAAAAA)
            // text. The caption reads: record time, the date, then how many days have passed
            // without exercise.
            if(hasRecord) {
                holder.recordDate.setText(Html.fromHtml("<font color='#AAAAAA'>记录时间：</font>"
                        + "<font color='#AAAAAA'>" + latestDate1 + "</font>"
                        + "<font color='#AAAAAA'>,已经有</font>"
                        + "<font color='#FF9561'>" + dayCount + "</font>"
                        + "<font color='#AAAAAA'>天没有运动啦！</font>"));
            } else {
                // Cleared explicitly, since a recycled view may still hold another row's caption.
                holder.recordDate.setText("");
            }

            holder.typeContent1.setText("步行");
            holder.typeContent2.setText("消耗热量");

            // The tag is "dayCount,label", e.g. "-1,健走" with no record or "4,健走" four days after
            // the last one. Whoever handles the click can read the row's count and label from the
            // clicked view.
            holder.remindText.setTag(dayCount + "," + holder.typeLabel.getText());
            // Both listeners are shared by all six rows, so the tags are the only per-row data on
            // the clicked views.
            holder.remindText.setOnClickListener(remindClickListener);

            holder.nextLayout.setTag(holder.typeLabel.getText());
            holder.nextLayout.setOnClickListener(nextClickListener);
        }else if (position == 1) {
            String latestDate1 = "";
            holder.icon.setImageResource(R.mipmap.icon_family_sport);
            holder.typeLabel.setText("跑步");
            holder.remindText.setText("提醒运动");
            for(int i = 0; i < runList.size(); i++){
                // Same as the walking row but keyed on distance (距离) and calories (消耗); distance
                // is likewise rounded half-up to a whole number.
                if(runList.get(i).Name.equals("距离")) {
                    holder.content1.setText(new BigDecimal(runList.get(i).Value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() + runList.get(i).Unit);
                    if(!TextUtils.isEmpty(runList.get(i).Time))
                        latestDate1 = runList.get(i).Time;
                }else if(runList.get(i).Name.equals("消耗")) {
                    holder.content2.setText(new BigDecimal(runList.get(i).Value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() + runList.get(i).Unit);
                    if(TextUtils.isEmpty(latestDate1))
                        latestDate1 = runList.get(i).Time;
                    else
                        latestDate1 = laterDate(latestDate1, runList.get(i).Time);
                }
            }

            if(TextUtils.isEmpty(latestDate1)) {
                dayCount = -1;
                hasRecord = false;
            } else {
                dayCount = daysSince(latestDate1);
                hasRecord = true;
            }

            if(hasRecord) {
                holder.recordDate.setText(Html.fromHtml("<font color='#AAAAAA'>记录时间：</font>"
                        + "<font color='#AAAAAA'>" + latestDate1 + "</font>"
                        + "<font color='#AAAAAA'>,已经有</font>"
                        + "<font color='#FF9561'>" + dayCount + "</font>"
                        + "<font color='#AAAAAA'>天没有运动啦！</font>"));
            } else {
                holder.recordDate.setText("");
            }

            holder.typeContent1.setText("跑步");
            holder.typeContent2.setText("消耗热量");

            holder.remindText.setTag(dayCount + "," + holder.typeLabel.getText());
            holder.remindText.setOnClickListener(remindClickListener);

            holder.nextLayout.setTag(holder.typeLabel.getText());
            holder.nextLayout.setOnClickListener(nextClickListener);
        }else if (position == 2) {
            String latestDate1 = "";
            holder.icon.setImageResource(R.mipmap.icon_family_weight);
            holder.typeLabel.setText("体重");
            holder.remindText.setText("提醒测量");
            for(int i = 0; i < weightList.size(); i++){
                if(weightList.get(i).Name.equals("体重")) {
                    // Weight is rounded half-up to a whole number, e.g. 65.5 shows as 66 followed
                    // by Unit.
                    holder.content1.setText(new BigDecimal(weightList.get(i).Value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() + weightList.get(i).Unit);
                    if(!TextUtils.isEmpty(weightList.get(i).Time))
                        latestDate1 = weightList.get(i).Time;
                }else if(weightList.get(i).Name.equals("体脂率")) {
                    // Body fat is multiplied by 100, rounded half-up and shown with "%" instead of
                    // Unit, e.g. 0.186 → 18.6 → "19%".
                    holder.content2.setText(new BigDecimal((weightList.get(i).Value) * 100).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() + "%");
                    if(TextUtils.isEmpty(latestDate1))
                        latestDate1 = weightList.get(i).Time;
                    else
                        latestDate1 = laterDate(latestDate1, weightList.get(i).Time);
                }
            }

            if(TextUtils.isEmpty(latestDate1)) {
                dayCount = -1;
                hasRecord = false;
            } else {
                dayCount = daysSince(latestDate1);
                hasRecord = true;
            }

            // Measurement rows end the caption with days without measuring (测量) rather than
            // without exercise.
            if(hasRecord) {
                holder.recordDate.setText(Html.fromHtml("<font color='#AAAAAA'>记录时间：</font>"
                        + "<font color='#AAAAAA'>" + latestDate1 + "</font>"
                        + "<font color='#AAAAAA'>,已经有</font>"
                        + "<font color='#FF9561'>" + dayCount + "</font>"
                        + "<font color='#AAAAAA'>天没有测量啦！</font>"));
            } else {
                holder.recordDate.setText("");
            }

            holder.typeContent1.setText("体重");
            holder.typeContent2.setText("体脂率");

            holder.remindText.setTag(dayCount + "," + holder.typeLabel.getText());
            holder.remindText.setOnClickListener(remindClickListener);

            holder.nextLayout.setTag(holder.typeLabel.getText());
            holder.nextLayout.setOnClickListener(nextClickListener);
        }else if (position == 3) {
            String latestDate1 = "";
            holder.icon.setImageResource(R.mipmap.icon_family_bp);
            holder.typeLabel.setText("血压");
            holder.remindText.setText("提醒测量");
            for(int i = 0; i < bpList.size(); i++){
                // Systolic (收缩压) fills content1 and diastolic (舒张压) fills content2, each rounded
                // half-up to a whole number.
                if(bpList.get(i).Name.equals("收缩压")) {
                    holder.content1.setText(new BigDecimal(bpList.get(i).Value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() + bpList.get(i).Unit);
                    if(!TextUtils.isEmpty(bpList.get(i).Time))
                        latestDate1 = bpList.get(i).Time;
                }else if(bpList.get(i).Name.equals("舒张压")) {
                    holder.content2.setText(new BigDecimal(bpList.get(i).Value).setScale(0, BigDecimal.ROUND_HALF_UP).intValue() + bpList.get(i).Unit);
                    if(TextUtils.isEmpty(latestDate1))
                        latestDate1 = bpList.get(i).Time;
                    else
                        latestDate1 = laterDate(latestDate1, bpList.get(i).Time);
                }
            }

            if(TextUtils.isEmpty(latestDate1)) {
                dayCount = -1;
                hasRecord = false;
            } else {
                dayCount = daysSince(latestDate1);
                hasRecord = true;
            }

            if(hasRecord) {
                holder.recordDate.setText(Html.fromHtml("<font color='#AAAAAA'>记录时间：</font>"
                        + "<font color='#AAAAAA'>" + latestDate1 + "</font>"
                        + "<font color='#AAAAAA'>,已经有</font>"
                        + "<font color='#FF9561'>" + dayCount + "</font>"
                        + "<font color='#AAAAAA'>天没有测量啦！</font>"));
            } else {
                holder.recordDate.setText("");
            }

            holder.typeContent1.setText("收缩压");
            holder.typeContent2.setText("舒张压");

            holder.remindText.setTag(dayCount + "," + holder.typeLabel.getText());
            holder.remindText.setOnClickListener(remindClickListener);

            holder.nextLayout.setTag(holder.typeLabel.getText());
            holder.nextLayout.setOnClickListener(nextClickListener);
        }else if (position == 4) {
            holder.icon.setImageResource(R.mipmap.icon_family_bs);
            holder.typeLabel.setText("血糖");
            holder.remindText.setText("提醒测量");
            // Rounded half-up to one decimal, e.g. 5.46 shows as 5.5 followed by Unit. A value
            // that rounds to zero is shown as "0" plus Unit instead of "0.0".
            if(new BigDecimal(fastingGlucoseList.get(0).Value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() != 0)
                holder.content1.setText(new BigDecimal(fastingGlucoseList.get(0).Value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + fastingGlucoseList.get(0).Unit);
            else
                holder.content1.setText("0" + fastingGlucoseList.get(0).Unit);
            if(new BigDecimal(postMealGlucoseList.get(0).Value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() != 0)
                holder.content2.setText(new BigDecimal(postMealGlucoseList.get(0).Value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + postMealGlucoseList.get(0).Unit);
            else
                holder.content2.setText("0" + postMealGlucoseList.get(0).Unit);

            String latestDate1 = "";
            // The date is chosen by which Times are empty. If neither has one, there is no record
            // and dayCount is -1. If both do, the later day comes from laterDate and is also
            // stored in the latestDate field. If only one does, that one's days and date are used.
            if (TextUtils.isEmpty(fastingGlucoseList.get(0).Time) && TextUtils.isEmpty(postMealGlucoseList.get(0).Time)){
                hasRecord = false;
                dayCount = -1;
            } else if (!TextUtils.isEmpty(fastingGlucoseList.get(0).Time) && !TextUtils.isEmpty(postMealGlucoseList.get(0).Time)){
                hasRecord = true;
                latestDate = laterDate(fastingGlucoseList.get(0).Time, postMealGlucoseList.get(0).Time);
                dayCount = daysSince(latestDate);
                latestDate1 = latestDate;
            } else if (!TextUtils.isEmpty(fastingGlucoseList.get(0).Time) && TextUtils.isEmpty(postMealGlucoseList.get(0).Time)) {
                hasRecord = true;
                dayCount = daysSince(fastingGlucoseList.get(0).Time);
                latestDate1 = fastingGlucoseList.get(0).Time;
            } else if (TextUtils.isEmpty(fastingGlucoseList.get(0).Time) && !TextUtils.isEmpty(postMealGlucoseList.get(0).Time)) {
                hasRecord = true;
                dayCount = daysSince(postMealGlucoseList.get(0).Time);
                latestDate1 = postMealGlucoseList.get(0).Time;
            }
            // laterDate already trims to 10 characters, but the single-Time cases do not, so the
            // trim is repeated before the date is shown.
            if(latestDate1.length() > 10)
                latestDate1 = latestDate1.substring(0, 10);

            if(hasRecord) {
                holder.recordDate.setText(Html.fromHtml("<font color='#AAAAAA'>记录时间：</font>"
                        + "<font color='#AAAAAA'>" + latestDate1 + "</font>"
                        + "<font color='#AAAAAA'>,已经有</font>"
                        + "<font color='#FF9561'>" + dayCount + "</font>"
                        + "<font color='#AAAAAA'>天没有测量啦！</font>"));
            } else {
                holder.recordDate.setText("");
            }

            holder.typeContent1.setText("空腹血糖");
            holder.typeContent2.setText("餐后血糖");

            holder.remindText.setTag(dayCount + "," + holder.typeLabel.getText());
            holder.remindText.setOnClickListener(remindClickListener);

            holder.nextLayout.setTag(holder.typeLabel.getText());
            holder.nextLayout.setOnClickListener(nextClickListener);
        }else if (position == 5) {
            String latestDate1 = "";
            holder.icon.setImageResource(R.mipmap.icon_family_lipid);
            holder.typeLabel.setText("血脂");
            holder.remindText.setText("提醒测量");
            for(int i = 0; i < lipidList.size(); i++){
                // Matches on the full Name text, including the HDL-C and TG suffixes. Both values
                // get the same one-decimal rounding and zero handling as the glucose row.
                if(lipidList.get(i).Name.equals("高密度脂蛋白胆固醇 HDL-C")) {
                    if(new BigDecimal(lipidList.get(i).Value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() != 0)
                        holder.content1.setText(new BigDecimal(lipidList.get(i).Value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + lipidList.get(i).Unit);
                    else
                        holder.content1.setText("0" + lipidList.get(i).Unit);
                    if(!TextUtils.isEmpty(lipidList.get(i).Time))
                        latestDate1 = lipidList.get(i).Time;
                }else if(lipidList.get(i).Name.equals("甘油三酯 TG")) {
                    if(new BigDecimal(lipidList.get(i).Value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() != 0)
                        holder.content2.setText(new BigDecimal(lipidList.get(i).Value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue() + lipidList.get(i).Unit);
                    else
                        holder.content2.setText("0" + lipidList.get(i).Unit);
                    if(TextUtils.isEmpty(latestDate1))
                        latestDate1 = lipidList.get(i).Time;
                    else
                        latestDate1 = laterDate(latestDate1, lipidList.get(i).Time);
                }
            }

            if(TextUtils.isEmpty(latestDate1)) {
                dayCount = -1;
                hasRecord = false;
            } else {
                dayCount = daysSince(latestDate1);
                hasRecord = true;
            }

            if(hasRecord) {
                holder.recordDate.setText(Html.fromHtml("<font color='#AAAAAA'>记录时间：</font>"
                        + "<font color='#AAAAAA'>" + latestDate1 + "</font>"
                        + "<font color='#AAAAAA'>,已经有</font>"
                        + "<font color='#FF9561'>" + dayCount + "</font>"
                        + "<font color='#AAAAAA'>天没有测量啦！</font>"));
            } else {
                holder.recordDate.setText("");
            }

            holder.typeContent1.setText("高密度脂蛋白");
            holder.typeContent2.setText("甘油三酯");

            holder.remindText.setTag(dayCount + "," + holder.typeLabel.getText());
            holder.remindText.setOnClickListener(remindClickListener);

            holder.nextLayout.setTag(holder.typeLabel.getText());
            holder.nextLayout.setOnClickListener(nextClickListener);
        }

        return view;
    }

    /**
     * Caches the nine child views of one inflated item_cfamilyinfo row, so lookups run only when a
     * row is inflated; it lives in the row view's tag.
     */
    class FamilyItemHolder {
        TextView remindText;
        TextView typeLabel;
        ImageView icon;
        LinearLayout nextLayout;

        TextView content1;
        TextView content2;
        TextView typeContent1;
        TextView typeContent2;
        TextView recordDate;
    }
}
