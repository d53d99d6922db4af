/*
 * An adapter for a single-choice list of FontPosModel entries: each row shows the model's gravity
 * text, the row at selectedPosition is drawn black on white, and every other row is white on
 * transparent. Tapping a row moves selectedPosition to it, rebinds the whole list with
 * notifyDataSetChanged so the old highlight clears, and then forwards the view and position to the
 * OnItemClickListener.
 */
package com.fenvelio.vidyoads.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvelio.vidyoads.R;
import com.fenvelio.vidyoads.callback.OnItemClickListener;
import com.fenvelio.vidyoads.model.FontPosModel;

import java.util.ArrayList;
import java.util.List;

public class FontPosAdapter extends RecyclerView.Adapter<FontPosAdapter.SimpleViewHolder> {
    private static final String TAG = FontPosAdapter.class.getCanonicalName();
    private List<FontPosModel> fontPosModelList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener onItemClickListener;
    /**
     * Index of the highlighted row, set from the constructor; a value past the end of the list
     * highlights no row.
     */
    int selectedPosition;

    public FontPosAdapter(List<FontPosModel> fontPosModelList, Context context, int selectedPosition, OnItemClickListener onItemClickListener) {
        if (fontPosModelList != null)
            this.fontPosModelList = fontPosModelList;
        this.selectedPosition = selectedPosition;
        this.mContext = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_font_gravity, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        FontPosModel fontPosModel = fontPosModelList.get(position);
        holder.bindData(fontPosModel, position);
    }

    @Override
    public int getItemCount() {
        return fontPosModelList.size();
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        private TextView text;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }

        public void bindData(FontPosModel fontPosModel, int position) {
            try {
                text.setText(fontPosModel.getGravity());
                // Compares against getAdapterPosition rather than the position argument; during a
                // normal bind, both give the same index.
                if (selectedPosition == getAdapterPosition()) {
                    // Both colors are set in each branch because holders are recycled and would
                    // otherwise keep another row's highlight.
                    text.setBackgroundColor(Color.WHITE);
                    text.setTextColor(Color.BLACK);
                } else {
                    text.setBackgroundColor(Color.TRANSPARENT);
                    text.setTextColor(Color.WHITE);
                }
                // to handle click event of child view
                text.setOnClickListener(v -> {
                    // The selection is updated and every row redrawn before the callback runs, so
                    // the listener sees the new highlight state; the position it receives is the
                    // one captured at bind time.
                    selectedPosition = getAdapterPosition();
                    notifyDataSetChanged();
                    onItemClickListener.onItemClick(v, position);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
