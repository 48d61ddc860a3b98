/*
 * Feeds a RecyclerView with BodyData entries, each shown as a title and value pair in one
 * results_item row. The holder looks up its two text views once per inflated row, and binding only
 * fills them in for the given position.
 */
package com.obnovia.oada.services;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obnovia.oada.R;

import java.util.ArrayList;

public class ViewAdapter extends RecyclerView.Adapter<ViewAdapter.CardViewHolder>{

    /**
     * Held by reference, not copied; a null list shows zero rows.
     */
    private ArrayList<BodyData> dataList;


    public ViewAdapter(ArrayList<BodyData> dataList) {
        this.dataList = dataList;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot set to false lets RecyclerView attach the row itself while
        // still applying the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.results_item, parent, false);
        return new CardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        holder.txtTitle.setText(dataList.get(position).getTitle());
        holder.txtValue.setText(dataList.get(position).getValue());
    }


    @Override
    public int getItemCount() {

        return (null != dataList ? dataList.size() : 0);

    }

    public class CardViewHolder extends RecyclerView.ViewHolder {
        private TextView txtTitle, txtValue;

        public CardViewHolder(View itemView) {
            super(itemView);
            txtTitle = (TextView) itemView.findViewById(R.id.title);
            txtValue = (TextView) itemView.findViewById(R.id.value);
        }
    }
}
