/*
 * Binds a list of TDItem rows to list-row views for a ListView-style widget. setLists supplies the
 * data and caches its size; getView inflates or reuses a row and fills its title, summary, date, a
 * "new" icon and a star icon. The title can take a name from TDNameMap instead of the item's own
 * company name, and the star depends on TDMylists.
 */
package com.velbedex.android.disqro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class TDAdapter extends BaseAdapter {
    private final Context mContext;
    private final LayoutInflater inflater;
    private ArrayList<TDItem> adp_lists = new ArrayList<TDItem>();
    /**
     * Cached row count read by getCount; only setLists updates it, so items added through getLists
     * are not counted until setLists is called again.
     */
    private int len = 0;
    private boolean need_cname = true;
    private TDNameMap tdname;
    private TDMylists tdmylist;

    /**
     * Age limit for the "new" icon: 3 * 60 * 60 * 1000 = 10,800,000 ms, which is three hours.
     */
    private static final long MARK_NEW_TIME = 3 * 60 * 60 * 1000;

    public TDAdapter(Context c) {
        mContext = c;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        tdname = new TDNameMap(c);
        tdmylist = new TDMylists(c);
    }

    /**
     * Redraws only when the flag actually changes, so repeated calls with the same value do not
     * refresh the list.
     */
    public void setCompanyName(boolean need_cname_) {
        if (need_cname != need_cname_) {
            need_cname = need_cname_;
            this.notifyDataSetChanged();
        }
        return;
    }

    /**
     * A null argument keeps the current list but still recounts it.
     */
    public void setLists(ArrayList<TDItem> lists_) {
        if (lists_ != null) {
            adp_lists = lists_;
        }
        len = adp_lists.size();
        return;
    }

    public ArrayList<TDItem> getLists() {
        return adp_lists;
    }

    public TDItem getTDItem(int position) {
        return adp_lists.get(position);
    }

    @Override
    public int getCount() {
        return len;
    }

    @Override
    public Object getItem(int position) {
        return adp_lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // On first use a row is inflated and its views are cached in a tag; recycled rows reuse
        // that tag instead of looking the views up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lists, null);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.title);
            holder.tv_summery = (TextView) convertView
                    .findViewById(R.id.summary);
            holder.tv_date = (TextView) convertView.findViewById(R.id.date);
            holder.icon_star = (ImageView) convertView
                    .findViewById(R.id.icon_star);
            holder.icon_new = (ImageView) convertView.findViewById(R.id.icon_new);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Positions at or past the cached count get a "(none)" row with empty text and both icons
        // hidden.
        if (len > position) {
            TDItem tditem = adp_lists.get(position);
            int icode = tditem.getCode();
            // For code 1234 this builds "1234 " plus the item's company name; when names are
            // enabled and the lookup returns non-null, that name replaces it.
            String title = new StringBuilder().append(icode).append(" ")
                    .append(tditem.getCompanyName()).toString();
            if (need_cname) {
                String cstr = tdname.getName(icode);
                if (cstr != null) {
                    title = new StringBuilder().append(icode).append(" ")
                            .append(cstr).toString();
                }
            }
            holder.tv_title.setText(title);
            holder.tv_summery.setText(tditem.getSummary());

            holder.tv_date.setText(tditem.getDateString());
            
            // Items whose time is less than three hours before now show the "new" icon.
            if ((System.currentTimeMillis() - tditem.getTimeInMillis()) < MARK_NEW_TIME) {
                holder.icon_new.setVisibility(ImageView.VISIBLE);
            } else {
                holder.icon_new.setVisibility(ImageView.GONE);
            }

            if (tdmylist.isListin(icode) == true) {
                holder.icon_star.setVisibility(ImageView.VISIBLE);
            } else {
                holder.icon_star.setVisibility(ImageView.GONE);
            }
        } else {
            holder.tv_title.setText("(none)");
            holder.tv_summery.setText("");
            holder.tv_date.setText("");
            holder.icon_star.setVisibility(ImageView.GONE);
            holder.icon_new.setVisibility(ImageView.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        ImageView icon_star;
        ImageView icon_new;
        TextView tv_title;
        TextView tv_summery;
        TextView tv_date;
    }
}
