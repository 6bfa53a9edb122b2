// Stand-in for the Android support library's android.support.v7.widget.RecyclerView: a framework
// ListView that shows a RecyclerView.Adapter's items through a ListView adapter, creating a view
// holder per view type, binding it, reusing the rows the ListView recycles by type, and redrawing
// on Adapter.notifyDataSetChanged().
package android.support.v7.widget;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecyclerView extends ListView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A RecyclerView draws no lines between its rows.
        setDivider(null);
    }

    /** The ListView lays its rows out in one vertical list, as a LinearLayoutManager does. */
    public void setLayoutManager(LayoutManager layout) {
    }

    /** notifyDataSetChanged(), the only change the code reports, runs no item animation. */
    public void setItemAnimator(ItemAnimator animator) {
    }

    /**
     * A null adapter throws here, unlike RecyclerView, which takes null to clear the list.
     */
    public void setAdapter(final Adapter adapter) {
        final List<Integer> types = new ArrayList<Integer>();
        final Map<View, ViewHolder> holders = new HashMap<View, ViewHolder>();
        final BaseAdapter rows = new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getViewTypeCount() {
                return Math.max(1, types.size());
            }

            @Override
            public int getItemViewType(int position) {
                // The index of the adapter's type among those counted; a type not counted yet gives
                // -1, ITEM_VIEW_TYPE_IGNORE, so its row is not recycled.
                return types.indexOf(adapter.getItemViewType(position));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = holders.get(convertView);
                if (holder == null) {
                    holder = adapter.onCreateViewHolder(RecyclerView.this, adapter.getItemViewType(position));
                    holders.put(holder.itemView, holder);
                }
                adapter.onBindViewHolder(holder, position);
                return holder.itemView;
            }
        };
        countTypes(adapter, types);
        super.setAdapter(rows);
        // This observer stays on the adapter after another setAdapter, unlike RecyclerView, which
        // unregisters it from the old adapter.
        adapter.observable.registerObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The ListView reads the number of view types only when it gets its adapter.
                if (countTypes(adapter, types)) {
                    RecyclerView.super.setAdapter(rows);
                } else {
                    rows.notifyDataSetChanged();
                }
            }
        });
    }

    /** Adds the adapter's view types not yet in types; says whether any was added. */
    private static boolean countTypes(Adapter adapter, List<Integer> types) {
        int known = types.size();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (!types.contains(adapter.getItemViewType(i))) {
                types.add(adapter.getItemViewType(i));
            }
        }
        return types.size() > known;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        final DataSetObservable observable = new DataSetObservable();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            observable.notifyChanged();
        }
    }

    public abstract static class ViewHolder {

        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ItemAnimator {
    }
}
