/*
 * Works like FontAdapter but over plain Typeface objects: each row's TextView gets one typeface
 * from the list, and a tap reports the row's current adapter position to the OnItemClickListener.
 * A null list becomes an empty one, and the supplied list is held directly, so later changes to it
 * need a notify call before the RecyclerView shows them.
 */
package com.fenvelio.vidyoads.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvelio.vidyoads.R;
import com.fenvelio.vidyoads.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class TextAdapter extends RecyclerView.Adapter<TextAdapter.SimpleViewHolder> {
    private static final String TAG = TextAdapter.class.getCanonicalName();
    private List<Typeface> typefaceList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public TextAdapter(List<Typeface> typefaceList, Context context, OnItemClickListener onItemClickListener) {
        if (typefaceList != null)
            this.typefaceList = typefaceList;
        this.mContext = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same row layout as FontAdapter, so the two lists look alike apart from where
        // their typefaces come from.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_fragment_typeface_item_list, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        // position comes from RecyclerView within 0..getItemCount()-1.
        Typeface typeface = typefaceList.get(position);
        holder.bindData(typeface);
    }

    @Override
    public int getItemCount() {
        return typefaceList.size();
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        private TextView text;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }

        public void bindData(Typeface typeface) {
            try {
                text.setTypeface(typeface);
                // to handle click event of child view
                text.setOnClickListener(v -> onItemClickListener.onItemClick(v, getAdapterPosition()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
