/*
 * A RecyclerView adapter that shows one row per FontModel, styles each row's TextView with that
 * model's typeface, and reports taps to the OnItemClickListener with the tapped row's adapter
 * position. The list passed in is held directly rather than copied, and a null list falls back to
 * an empty one, so getItemCount then returns 0.
 */
package com.fenvelio.vidyoads.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvelio.vidyoads.R;
import com.fenvelio.vidyoads.callback.OnItemClickListener;
import com.fenvelio.vidyoads.model.FontModel;

import java.util.ArrayList;
import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.SimpleViewHolder> {
    private static final String TAG = FontAdapter.class.getCanonicalName();
    private List<FontModel> fontModelList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener onItemClickListener;

    public FontAdapter(List<FontModel> fontModelList, Context context, OnItemClickListener onItemClickListener) {
        if (fontModelList != null)
            this.fontModelList = fontModelList;
        this.mContext = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself; the parent is
        // passed only so that the layout params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_fragment_typeface_item_list, parent, false);
        return new SimpleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        // position always comes from RecyclerView within 0..getItemCount()-1.
        FontModel fontModel = fontModelList.get(position);
        holder.bindData(fontModel);
    }

    @Override
    public int getItemCount() {
        return fontModelList.size();
    }

    public class SimpleViewHolder extends RecyclerView.ViewHolder {
        private TextView text;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
        }

        public void bindData(FontModel fontModel) {
            // A null entry in the list makes getTypeface throw; the catch prints the exception and
            // the recycled row keeps its previous typeface and listener.
            try {
                text.setTypeface(fontModel.getTypeface());
                // to handle click event of child view
                text.setOnClickListener(v -> onItemClickListener.onItemClick(v, getAdapterPosition()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
