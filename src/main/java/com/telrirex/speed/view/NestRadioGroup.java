/*
 * Makes a horizontal LinearLayout behave like a radio group for CompoundButtons nested at any
 * depth inside its direct children. When a direct child is added, the internal hierarchy listener
 * collects its buttons recursively, gives id-less ones a generated id and attaches the shared
 * CheckListener. CheckListener, check() and addView keep a single checkedId, unchecking the
 * previously checked button through findViewById. The suppressCallbacks flag stops the group's own
 * setChecked calls from re-entering CheckListener's bookkeeping.
 */
package com.telrirex.speed.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class NestRadioGroup extends LinearLayout {

  private CompoundButton.OnCheckedChangeListener buttonCheckListener;
  private ChildChangeListener hierarchyListener;
  private RadioCheckedListener checkedChangeListener;
  /**
   * -1 means no button is checked; every change goes through setCheckedId so the listener is
   * notified.
   */
  private int checkedId = -1;
  /**
   * True only while the group itself toggles a button, so CheckListener ignores the callback that
   * toggle produces.
   */
  private boolean suppressCallbacks = false;


  @Override
  public LayoutParams generateLayoutParams(AttributeSet attr) {
    return createLayoutParams(attr);
  }

  public NestRadioGroup(Context context) {
    super(context);
    init();
  }

  public NestRadioGroup(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();

  }

  private void init() {
    checkedId = -1;
    setOrientation(HORIZONTAL);

    buttonCheckListener = new CheckListener();
    hierarchyListener = new ChildChangeListener();
    // Calls super directly because this class's override only stores a delegate.
    super.setOnHierarchyChangeListener(hierarchyListener);
  }

  @Override
  public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
    // The caller's listener is chained behind the internal one rather than replacing it, so
    // buttons still get wired.
    hierarchyListener.delegate = listener;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // checkedId can only be set here if addView met an already checked button during inflation.
    if (checkedId != -1) {
      suppressCallbacks = true;
      setChildChecked(checkedId, true);
      suppressCallbacks = false;
      setCheckedId(checkedId);
    }
  }

  /**
   * Returns null, not an empty list, when the branch holds no CompoundButton; callers check for
   * null.
   */
  private List<CompoundButton> findButtons(View view) {
    List<CompoundButton> result = null;

    if (view instanceof CompoundButton) {
      // Simple case, we found a button
      result = new ArrayList<>();
      result.add((CompoundButton)view);
    } else if (view instanceof ViewGroup) {
      // Traverse all children (recursively)
      ViewGroup parent = (ViewGroup) view;
      int count = parent.getChildCount();

      for (int i = 0; i < count; i++) {
        List<CompoundButton> childBtns = findButtons(parent.getChildAt(i));
        if (childBtns != null) {
          // There are some buttons in this branch
          // Create the array list if needed and add all subviews
          if (result == null) {
            result = new ArrayList<>();
          }
          result.addAll(childBtns);
        }
      }
    }

    return result;
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    // Check all descendent views
    List<CompoundButton> buttons = findButtons(child);
    // Runs before super.addView, so the hierarchy listener has not yet attached CheckListener to
    // these buttons; if several are checked, the last in traversal order ends up as checkedId.
    if (buttons != null) {
      for (CompoundButton button : buttons) {
        if (button != null) {
          if (button.isChecked()) {
            suppressCallbacks = true;
            if (checkedId != -1) {
              setChildChecked(checkedId, false);
            }
            suppressCallbacks = false;
            setCheckedId(button.getId());
          }
        }
      }
    }
    super.addView(child, index, params);
  }

  public void check(int id) {
    // don't even bother
    if (id == -1 || (id != checkedId)) {
      if (checkedId != -1) {
        // Not suppressed, so the old button's CheckListener sees its own id unchecked and reports
        // -1 before the new id is set.
        setChildChecked(checkedId, false);
      }
      if (id != -1) {
        setChildChecked(id, true);
      }
      setCheckedId(id);
    }
  }

  private void setCheckedId(int id) {
    checkedId = id;
    if (checkedChangeListener != null) {
      checkedChangeListener.onCheckedChanged(this, checkedId);
    }
  }

  private void setChildChecked(int id, boolean checked) {
    View v = findViewById(id);
    // Ids that match nothing, or match a non-button view, are silently ignored.
    if (v != null && v instanceof CompoundButton) {
      ((CompoundButton) v).setChecked(checked);
    }
  }

  public int getCheckedRadioButtonId () {
    return checkedId;
  }

  public void clearCheck () {
    check(-1);
  }

  public void setOnCheckedChangeListener(RadioCheckedListener listener) {
    checkedChangeListener = listener;
  }

  public RadioLayoutParams createLayoutParams(AttributeSet attr) {
    return new RadioLayoutParams(getContext(), attr);
  }

  @Override
  protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
    return (p instanceof RadioLayoutParams);
  }

  @Override
  protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
    return new RadioLayoutParams(LayoutParams.WRAP_CONTENT,
      LayoutParams.WRAP_CONTENT);
  }

  /**
   * <p>
   * This set of layout parameters defaults the width and the height of the
   * children to {@link #WRAP_CONTENT} when they are not specified in the
   * XML file. Otherwise, this class uses the value read from the XML file.
   * </p>
   */
  public static class RadioLayoutParams extends LinearLayout.LayoutParams {

    public RadioLayoutParams(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    public RadioLayoutParams(int w, int h) {
      super(w, h);
    }

    public RadioLayoutParams(int w, int h, float initWeight) {
      super(w, h, initWeight);
    }

    public RadioLayoutParams(ViewGroup.LayoutParams p) {
      super(p);
    }

    public RadioLayoutParams(MarginLayoutParams source) {
      super(source);
    }

    @Override
    protected void setBaseAttributes(TypedArray a,
                                     int widthAttr, int heightAttr) {
      if (a.hasValue(widthAttr)) {
        width = a.getLayoutDimension(widthAttr, "layout_width");
      } else {
        width = WRAP_CONTENT;
      }

      if (a.hasValue(heightAttr)) {
        height = a.getLayoutDimension(heightAttr, "layout_height");
      } else {
        height = WRAP_CONTENT;
      }
    }
  }

  public interface RadioCheckedListener {

    void onCheckedChanged(NestRadioGroup group, int checkedId);
  }

  private class CheckListener implements CompoundButton.OnCheckedChangeListener {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (!suppressCallbacks) {
        // Unchecking a button other than the tracked one leaves checkedId unchanged.
        if (!isChecked) {
          if (buttonView.getId() == checkedId) {
            setCheckedId(-1);
          }
          return;
        }
        // With the flag set, unchecking the previous button does not reset checkedId to -1, so for
        // a switch from id 3 to id 5 the listener hears only 5.
        suppressCallbacks = true;
        if (checkedId != -1) {
          setChildChecked(checkedId, false);
        }
        suppressCallbacks = false;

        int id = buttonView.getId();
        setCheckedId(id);
      }
    }
  }

  private class ChildChangeListener implements ViewGroup.OnHierarchyChangeListener {

    private OnHierarchyChangeListener delegate;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onChildViewAdded(View parent, View child) {
      // Only direct children are inspected; buttons inside them are reached through findButtons at
      // the moment the child is added.
      if (parent == NestRadioGroup.this) {
        List<CompoundButton> buttons = findButtons(child);
        if (buttons != null) {
          for (CompoundButton button : buttons) {
            if (button != null) {
              // Tracking is by id, so an id-less button gets a generated one; below that API level
              // it keeps -1 and cannot be told apart from no selection.
              if (button.getId() == -1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                button.setId(View.generateViewId());
              }

              button.setOnCheckedChangeListener(buttonCheckListener);
            }
          }
        }
      }

      // Pass child add along to the delegate
      if (delegate != null) {
        delegate.onChildViewAdded(parent, child);
      }
    }

    @Override
    public void onChildViewRemoved(View parent, View child) {
      if (parent == NestRadioGroup.this) {
        List<CompoundButton> buttons = findButtons(child);
        if (buttons != null) {
          for (CompoundButton button : buttons) {
            if (button != null) {
              // Detaching the listener keeps removed buttons from changing checkedId afterwards.
              button.setOnCheckedChangeListener(null);
            }
          }
        }
      }

      // Pass remove along to delegate
      if (delegate != null) {
        delegate.onChildViewRemoved(parent, child);
      }
    }
  }
}
