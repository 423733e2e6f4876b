/*
 * Shows a list dialog with a custom title header and reports each tapped row to a listener as an
 * index plus a matching int value. The static show method fills the fields, builds an AlertDialog
 * from them and then shows it. The instance itself serves as the dialog's click listener.
 */
package app.clean;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.miui.cleaner.go.R;

public class InfoListDialog implements DialogInterface.OnClickListener {

  private Activity activity;
  private Dialog dialog;
  private CharSequence title;
  private String[] items;
  private int[] values;
  private ItemListener listener;

  /**
   * InfoListDialog ctor.
   * 
   * @param activity the activity
   */
  public InfoListDialog(Activity activity) {
    this.activity = activity;
  }

  private void buildDialog() {
    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
    View headerView = View.inflate(activity, R.layout.op_list_item_info_dialog, null);
    TextView titleView = headerView.findViewById(R.id.dialog_title);
    titleView.setText(title);
    builder.setCustomTitle(headerView);
    builder.setItems(items, this);
    dialog = builder.create();
  }

  /**
   * Any exception from show() is caught and dropped, so a failed show returns with no dialog and
   * no error.
   */
  private void showDialog() {
    try {
      dialog.show();
    } catch (Exception ignored) {

    }
  }

  public static void show(Activity activity, CharSequence title, String[] items, int[] values, ItemListener listener) {
    InfoListDialog dialog = new InfoListDialog(activity);
    dialog.setListener(listener);
    dialog.setTitle(title);
    dialog.setItems(items);
    dialog.setValues(values);
    // Building reads title and items, so it must run after the setters; listener and values are
    // read later, at click time.
    dialog.buildDialog();
    dialog.showDialog();
  }

  public void setValues(int[] values) {
    this.values = values;
  }

  public void setItems(String[] items) {
    this.items = items;
  }

  public void setListener(ItemListener listener) {
    this.listener = listener;
  }

  public void setTitle(CharSequence title) {
    this.title = title;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    if (listener != null) {
      // values is matched to items by index and falls back to -1: with three items and values {10,
      // 20}, tapping the third row gives which 2 and value -1.
      int value = values != null && which < values.length ? values[which] : -1;
      listener.onItemSelected(which, value);
    }
  }

  public interface ItemListener {

    void onItemSelected(int which, int value);
  }
}
