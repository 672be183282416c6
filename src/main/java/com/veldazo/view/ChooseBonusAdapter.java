/*
 * Supplies the rows of the bonus picker from its own list of Bonus items, which the activity fills
 * with clearItems and addItems before calling notifyDataSetChanged. Each row shows a description,
 * a formatted expiry, an amount and an id, and the activity reads those row views back when a row
 * is clicked. Each row's radio is set only from the map given to the constructor, never from later
 * clicks.
 */
package com.veldazo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.veldazo.R;
import com.veldazo.domain.Bonus;
import com.veldazo.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择红包列表
 */
public class ChooseBonusAdapter  extends BaseAdapter {
    /**
     * addItems appends to this list and setItems replaces its contents, so callers that want a
     * fresh list must clear it first when they use addItems.
     */
    private List<Bonus> bonusList= new ArrayList<Bonus>();
    private Context mContext;

    private Map<String,String> selectMap;

    public ChooseBonusAdapter(Context context,Map<String,String> map){
        this.mContext = context;
        this.selectMap = map;
    }

    public void addItems(List<Bonus> items){
        this.bonusList.addAll(items);
    }

    public void setItems(List<Bonus> items){
        this.bonusList.clear();
        this.bonusList.addAll(items);
    }

    public void clearItems(){
        this.bonusList.clear();
    }

    @Override
    public int getCount() {
        return this.bonusList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.bonusList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so a row's position is its only identity.
        return 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        // A row is inflated only when no recycled view is given; its looked-up child views are
        // kept in a ViewHold tag so reuse skips findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.activity_choosebonus_item, null);
            hold = new ViewHold();
            hold.title = (TextView) convertView.findViewById(R.id.instruction);
            hold.bonus = (TextView) convertView.findViewById(R.id.bonus);
            hold.date = (TextView) convertView.findViewById(R.id.date);
            hold.radio = (RadioButton) convertView.findViewById(R.id.choose);
            hold.bonusId = (TextView) convertView.findViewById(R.id.bonusid);
            hold.type = (ImageView) convertView.findViewById(R.id.type);
            convertView.setTag(hold);
        } else {

            hold = (ViewHold) convertView.getTag();
        }

        hold.title.setText(bonusList.get(position).getDesc());
        hold.date.setText(TimeUtil.getStrTime(bonusList.get(position).getDate()));
        hold.bonus.setText(bonusList.get(position).getBonus());
        // The activity reads this text on click to add or remove the id from its chosen list.
        hold.bonusId.setText(bonusList.get(position).getId());

        //若是注册红包
        if("新手注册红包".equals(bonusList.get(position).getTitle())){
            hold.type.setBackgroundResource(R.drawable.bonus_reg);
            hold.type.setVisibility(View.VISIBLE);
        }else{
            // Setting GONE is needed so a recycled row does not keep the icon from an earlier
            // registration bonus.
            hold.type.setVisibility(View.GONE);
        }

        // Rows whose id was preselected start checked, the others unchecked (a recycled row may have
        // shown a preselected one). A null map means none are preselected.
        if(selectMap!=null && selectMap.containsKey(bonusList.get(position).getId())){
            hold.radio.setChecked(true);
        }else{
            hold.radio.setChecked(false);
        }
        return convertView;
    }

    /**
     * Holds the child views of one row so they are looked up once per inflated view.
     */
    class ViewHold {
        private TextView title;
        private TextView bonus;
        private TextView date;
        private RadioButton radio;
        private TextView bonusId;
        private ImageView type;
    }
}
