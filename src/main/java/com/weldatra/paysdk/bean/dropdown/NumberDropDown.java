/*
 * Shows a popup list of saved numbers from HistoryDatabase under a number field, where the user
 * can pick an entry or delete entries. The caller must set activity, numberInput and remarkInput
 * before calling showDropDown. numberInput must already be laid out, because its width sets the
 * popup's width. showDropDown fills history in the reverse of queryAll's order and opens the
 * popup. Picking a row copies its number and stored remark into the two fields, and a row's delete
 * button removes the entry from both the list and the database.
 */
package com.weldatra.paysdk.bean.dropdown;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldatra.paysdk.db.HistoryDatabase;
import com.weldatra.paysdk.db.HistoryRecord;
import com.weldatra.paysdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class NumberDropDown implements AdapterView.OnItemClickListener {
    private PopupWindow popup;
    private HistoryAdapter adapter;
    public EditText numberInput;
    public EditText remarkInput;
    public Activity activity;
    private List<String> history = new ArrayList<>();

    public void showDropDown() {
        // 读取历史记录，最新的排在前面
        HistoryDatabase database = new HistoryDatabase(activity);
        database.open();
        try {
            ArrayList<HistoryRecord> records = database.queryAll();

            history.clear();
            for (HistoryRecord record: records) {
                history.add(record.number);
            }

            // With no stored numbers nothing is shown. The database is closed here because the
            // return skips the close further down.
            if (history.size() <= 0) {
                database.close();
                return;
            }

            List<String> newHistory = new ArrayList<>();
            // Reverses the list: if queryAll returns [a, b, c], history becomes [c, b, a].
            for (int i = 0; i < history.size(); i++) {
                newHistory.add(i, history.get(history.size() - 1 - i));
            }
            history = newHistory;
        } catch (Exception e) {
            e.printStackTrace();
        }
        database.close();

        ListView listView = new ListView(activity);
        listView.setBackgroundResource(ResourceUtils.getIdentifier(activity, "drawable", "icon_spinner_listview_background"));
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        listView.setOnItemClickListener(this);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);

        // The popup is 4 px narrower than the input and offset 2 px, so it sits centred under it.
        // A 300 px input gives a 296 px popup spanning x 2 to 298. The height is fixed at 200 px.
        popup = new PopupWindow(listView, numberInput.getWidth() - 4, 200);
        popup.setOutsideTouchable(true);
        // 需要设置背景才能触发OutsideTouchable
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.setFocusable(true);

        popup.showAsDropDown(numberInput, 2, -5);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the reversed history list, which is the order the adapter shows.
        String modifiedNumber = history.get(position);
        numberInput.setText(modifiedNumber);

        HistoryDatabase database = new HistoryDatabase(activity);
        database.open();
        HistoryRecord record = null;
        try {
            record = database.findByNumber(modifiedNumber);
        } catch (Exception e) {

        }
        database.close();

        String modifiedRemark = null;

        // A missing record or a failed lookup leaves modifiedRemark null, which empties the remark
        // field.
        if (record != null) {
            modifiedRemark = record.remark;
        }

        remarkInput.setText(modifiedRemark);

        popup.dismiss();
    }

    class HistoryAdapter extends BaseAdapter {
        public int getCount() {
            return history.size();
        }

        public Object getItem(int index) {
            return history.get(index);
        }

        public long getItemId(int id) {
            // The position doubles as the row ID.
            return id;
        }

        public View getView(final int index, View view, ViewGroup vg) {
            final ViewHolder holder;
            // A new buffer is made on each bind, so each delete listener keeps the number this row
            // showed when it was bound.
            final StringBuffer buffer = new StringBuffer("");
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(activity).inflate(ResourceUtils.getIdentifier(activity, "layout", "item_spinner_numbers"), null);
                holder.numberText = view.findViewById(ResourceUtils.getIdentifier(activity, "id", "tv_number"));
                holder.deleteButton = view.findViewById(ResourceUtils.getIdentifier(activity, "id", "ib_delete"));
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.numberText.setText(history.get(index));
            buffer.append(holder.numberText.getText().toString().trim());
            // The tag and listener are reset on every bind, so a recycled row deletes the entry it
            // currently shows, not the one it was inflated for.
            holder.deleteButton.setTag(index);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {

                    int deleteIndex=(Integer) v.getTag();
                    // Updates the in-memory list and the view first, then deletes the captured
                    // number from the database, and closes the popup once nothing is left.
                    history.remove(deleteIndex);
                    adapter.notifyDataSetChanged();

                    HistoryDatabase database = new HistoryDatabase(activity);
                    database.open();
                    database.delete(buffer.toString());
                    database.close();

                    if (history.size() == 0) {
                        popup.dismiss();
                    }
                }
            });
            return view;
        }
    }

    public class ViewHolder{
        public TextView numberText;
        public ImageButton deleteButton;
    }
}
