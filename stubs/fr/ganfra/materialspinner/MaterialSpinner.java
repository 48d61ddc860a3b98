package fr.ganfra.materialspinner;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

/**
 * Stand-in for the MaterialSpinner library, which no registry here serves. Its first entry is the
 * spinner's prompt shown as a hint, so nothing is chosen and getSelectedItem() is null until an
 * entry of the adapter is picked.
 */
public class MaterialSpinner extends AppCompatSpinner {

  public MaterialSpinner(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void setAdapter(final SpinnerAdapter items) {
    super.setAdapter(new BaseAdapter() {
      @Override
      public int getCount() {
        return items.getCount() + 1;
      }

      @Override
      public Object getItem(int position) {
        return position == 0 ? null : items.getItem(position - 1);
      }

      @Override
      public long getItemId(int position) {
        return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
        return position == 0 ? hint(parent) : items.getView(position - 1, null, parent);
      }

      @Override
      public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return position == 0 ? hint(parent) : items.getDropDownView(position - 1, null, parent);
      }
    });
  }

  private View hint(ViewGroup parent) {
    TextView hint = (TextView) LayoutInflater.from(parent.getContext())
        .inflate(android.R.layout.simple_spinner_item, parent, false);
    hint.setText(getPrompt());
    hint.setTextColor(Color.GRAY);
    return hint;
  }
}
