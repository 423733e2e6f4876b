/*
 * Renders one whitelist entry as a row with an icon, a title and a check box, and reports check
 * changes made by the user to an EventHandler. bind stores the entry, picks the icon source from
 * the entry's type and then restores the check state. onFinishInflate must run first so the child
 * views exist, and setEventHandler must be called before the user can toggle the box. A tap
 * anywhere on the row flips the box, and that change goes through onCheckedChanged.
 */
package com.miui.cleaner.whitelist;

import whitelist.WhitelistType;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import clean.EventHandler;

import com.miui.cleaner.go.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import imagesource.ImageSource.ImageKind;
import util.InitConfigResponse;
import app.util.ImageLoader;

public class WhiteListItemView extends LinearLayout implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
  private ImageView iconView;
  private TextView titleView;
  private CheckBox checkBox;
  /**
   * Every icon load uses these options: a memory-only cache, and the default icon shown both while
   * loading and when loading fails.
   */
  private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
          .cacheInMemory(true).cacheOnDisk(false)
          .considerExifParams(true)
          .showImageOnLoading(R.drawable.icon_def)
          .showImageOnFail(R.drawable.icon_def)
          .build();

  public WhiteListItemView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  private WhitelistEntry item;
  private EventHandler eventHandler;

  /**
   * A type not named in the switch loads no new icon, so a reused row keeps the image it showed
   * before. The title and check state are set for every type.
   */
  public void bind(WhitelistEntry item) {
    this.item = item;
    WhitelistType type = item.getType();
    switch (type) {
    case RESIDUAL:
      ImageLoader.display(ImageKind.DRAWABLE
              .toUri(String.valueOf(R.drawable.file_icon_folder)), iconView, displayOptions);
      break;
    case AD:
      ImageLoader.display(ImageKind.DRAWABLE
              .toUri(String.valueOf(R.drawable.file_icon_folder)), iconView, displayOptions);
      break;
    case APK:
      // APK and LARGE_FILE entries get a drawable chosen from the file path. CACHE gets the
      // installed package's icon, and RESIDUAL and AD share the folder drawable.
      ImageLoader.display(ImageKind.DRAWABLE
              .toUri(String.valueOf(InitConfigResponse.getFileIconRes(this.item.getPath()))), iconView, displayOptions);
      break;
    case CACHE:
      ImageLoader.display(ImageKind.PKG_ICON
              .toUri(this.item.getPackageName()), iconView, displayOptions);
      break;
    case LARGE_FILE:
      ImageLoader.display(ImageKind.DRAWABLE
              .toUri(String.valueOf(InitConfigResponse.getFileIconRes(this.item.getPath()))), iconView, displayOptions);
      break;
    }
    titleView.setText(item.getTitle());
    updateCheckState(item);
  }

  public void updateCheckState(WhitelistEntry item) {
    // The listener is detached while the box is restored from the entry. Otherwise
    // onCheckedChanged would write the value back and fire EVENT_CHECK_CHANGED for a change the
    // user never made.
    checkBox.setOnCheckedChangeListener(null);
    checkBox.setChecked(item.isChecked());
    checkBox.setOnCheckedChangeListener(this);
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // The new state is written into the entry first, so the handler, which receives only the type,
    // sees the entry already updated.
    item.setChecked(isChecked);
    eventHandler.handleEvent(WhiteListActivity.EVENT_CHECK_CHANGED, item.getType());
  }

  @Override
  public void onClick(View v) {
    // This goes through setChecked rather than touching the entry, so a row tap and a box tap take
    // the same path through onCheckedChanged.
    checkBox.setChecked(!checkBox.isChecked());
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    iconView = findViewById(R.id.icon);
    titleView = findViewById(R.id.title);
    checkBox = findViewById(R.id.checkbox);
    // The whole row is the click target, not just the box.
    setOnClickListener(this);
  }

  public void setEventHandler(EventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }
}
