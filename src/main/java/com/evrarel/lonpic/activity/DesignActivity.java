/*
 * Drives a stepped editor that turns a list of photo items into one long image: step 0 arranges
 * and edits items, step 1 picks a template or border, step 2 shows a preview, and step 3 follows a
 * save with a share popup. The currentStep counter decides the navigation page, which tool rows
 * are visible, the right button's look and what goBack and goNext do. One item at a time can be
 * edited, tracked by editHolder, editIndex and editMode (0 for the photo, 1 for its text), and
 * dispatchTouchEvent routes touches to that editor or ends the edit. Adapters and the share popup
 * are first built on the first window focus, when views have sizes. Saving draws the preview list
 * into a bitmap on the main thread, compresses it on ThreadPool and posts the outcome back through
 * mainHandler.
 */
package com.evrarel.lonpic.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evrarel.lonpic.adapter.BorderAdapter;
import com.evrarel.lonpic.adapter.ContentListAdapter;
import com.evrarel.lonpic.adapter.DesignAdapter;
import com.evrarel.lonpic.adapter.NavigationPagerAdapter;
import com.evrarel.lonpic.adapter.TemplateAdapter;
import com.evrarel.lonpic.basic.BaseActivity;
import com.evrarel.lonpic.bean.Border;
import com.evrarel.lonpic.bean.ContentBean;
import com.evrarel.lonpic.bean.PhotoBean;
import com.evrarel.lonpic.bean.ShareInfo;
import com.evrarel.lonpic.bean.Template;
import com.evrarel.lonpic.callback.design.OnDesignItemListener;
import com.evrarel.lonpic.callback.focus.FocusHelper;
import com.evrarel.lonpic.callback.focus.FocusHelperCallback;
import com.evrarel.lonpic.callback.item.OnItemDeleteListener;
import com.evrarel.lonpic.custom.DesignLinearLayoutManager;
import com.evrarel.lonpic.custom.drag.ItemTouchCallback;
import com.evrarel.lonpic.custom.drag.OnItemMoveListener;
import com.evrarel.lonpic.custom.drag.OnStartDragListener;
import com.evrarel.lonpic.custom.editText.EditTextCallBack;
import com.evrarel.lonpic.custom.photo.PhotoView;
import com.evrarel.lonpic.custom.popup.OnShareSelectListener;
import com.evrarel.lonpic.custom.popup.SharePopupWindow;
import com.evrarel.lonpic.custom.view.CustomViewPager;
import com.evrarel.lonpic.custom.view.DesignRecyclerView;
import com.evrarel.lonpic.database.dao.ShareHistoryDao;
import com.evrarel.lonpic.util.CommonUtils;
import com.evrarel.lonpic.util.LogUtils;
import com.evrarel.lonpic.util.StorageUtils;
import com.evrarel.lonpic.util.TemplateUtils;
import com.evrarel.lonpic.util.ThreadPool;
import com.longphoto.texxt.compress.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The overridden callbacks below receive clicks from the add and navigation buttons, item events
 * from the workspace adapter, focus changes through FocusHelper, and soft-keyboard show and hide
 * reported by the description field.
 */
public class DesignActivity extends BaseActivity implements View.OnClickListener, OnDesignItemListener, FocusHelperCallback, EditTextCallBack {

    /**
     * Largest edge, in pixels, that a photo is decoded at for editing; set by computeMaxWidth and
     * read by loadPhoto and the replace branch of onActivityResult. Being static, it keeps the
     * value from the most recent instance's onCreate.
     */
    public static float previewMaxSize;

    //全局窗口
    private View rootView;
    //工作区
    private DesignRecyclerView workspace;
    /**
     * Vertical manager for the workspace; refreshWorkspace and goBack use
     * scrollToPositionWithOffset(0, -offset) on it to put the list back at a saved pixel offset.
     */
    private DesignLinearLayoutManager workspaceLayoutManager;
    /**
     * The adapter currently attached to the workspace; goNext also attaches the same instance to
     * previewList, so both lists show one data set.
     */
    private DesignAdapter previewAdapter;

    //预览区
    private View previewLayout;
    /**
     * Lives inside previewLayout and is shown in step 2; saveImage draws it, at its laid-out size,
     * into the saved bitmap.
     */
    private RecyclerView previewList;

    //空提示区
    private View nullTipLayout;

    //工具区
    private View toolsLayout;
    /**
     * Holds the item list and add buttons; hidden in step 1 so borderList can take its place.
     */
    private View toolsEditLayout;
    private RecyclerView toolsList;
    private LinearLayoutManager toolsLayoutManager;
    /**
     * Built once in refreshTools step 0; later refreshes only call setData with the shared
     * contents list.
     */
    private ContentListAdapter toolsAdapter;
    /**
     * Shared by two adapters in step 1; refreshTools sets templateAdapter or borderAdapter on it
     * according to selectedToolId.
     */
    private RecyclerView borderList;
    private LinearLayoutManager borderLayoutManager;
    private BorderAdapter borderAdapter;
    private TemplateAdapter templateAdapter;
    /**
     * At most one of the two add buttons is shown, and neither once nine items exist;
     * updateToolsVisibility chooses from the item count and free width.
     */
    private ImageView addImageButton1;
    private ImageView addImageButton2;

    //导航区
    private CustomViewPager navigationPager;
    /**
     * Receives checkListener, so choosing a radio option on a navigation page changes
     * selectedToolId.
     */
    private NavigationPagerAdapter pagerAdapter;
    private ImageView navLeftButton;
    private ImageView navRightButton;

    //分享弹窗
    private SharePopupWindow sharePopup;

    /**
     * Both dialogs are created lazily, reused on later shows and dismissed in onStop.
     */
    private ProgressDialog saveDialog;
    private AlertDialog exitDialog;

    /**
     * Created together with toolsAdapter in refreshTools; dragCallback calls it, so drags rely on
     * step 0 having been refreshed first.
     */
    private ItemTouchHelper touchHelper;
    private DisplayMetrics displayMetrics;

    //边界
    private Border border;
    //所有模板
    ArrayList<Template> templates = TemplateUtils.getTemplateList();
    //内容容器
    private ArrayList<ContentBean> contents;


    //适配器缓存器
    private HashMap<String, DesignAdapter> adapterCache = new HashMap<>();

    //当前步骤
    private int currentStep = 0;

    //工具区选中项
    private int selectedToolId = R.id.item_navigation_template_border;


    //以下为Holder编辑参数
    //编辑的内容-索引
    private int editIndex;
    //编辑模式
    private int editMode;
    //编辑项
    private DesignAdapter.ViewHolder editHolder;

    //编辑输入框管理器
    private InputMethodManager inputMethodManager;

    //图片选择器参数
    private int pickerRequestCode;
    /**
     * Picker settings are stored in fields rather than passed, so onRequestPermissionsResult can
     * call launchPicker again with the same add or replace request after permission is granted.
     */
    private int pickerMaxCount;
    private boolean pickerAutoBack = false;

    //首次获得窗口焦点时进行初始化
    private boolean firstFocus = true;

    //分享历史存储器
    private ShareHistoryDao historyStore = new ShareHistoryDao();

    /**
     * Started when the window gains focus and stopped when it loses it.
     */
    private FocusHelper focusHelper;

    /**
     * Created during construction on the main thread, so runnables posted to it run on the UI
     * thread; saveImage uses it to return from ThreadPool.
     */
    private Handler mainHandler = new Handler();

    /**
     * touchDown and touchDownTime together detect a short tap on the description field while the
     * photo is being edited; see dispatchTouchEvent.
     */
    private boolean touchDown = false;
    private long touchDownTime = -1;

    /**
     * Cleared before each save attempt and set by saveImage; the share listener sends it only when
     * it exists on disk.
     */
    private File savedFile;

    /**
     * Handed to ContentListAdapter so a row can begin a drag through touchHelper.
     */
    private OnStartDragListener dragCallback = new OnStartDragListener() {
        @Override
        public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
            touchHelper.startDrag(viewHolder);
        }
    };

    /**
     * Called after a drag moves a row in the tools list: the workspace adapter is rebound with the
     * same reordered contents list, and the moved row becomes selected with the workspace, not the
     * tools list, scrolled to it.
     */
    private OnItemMoveListener itemMoveListener = new OnItemMoveListener() {
        @Override
        public void onItemMoved(View view) {
            previewAdapter.setData(border, contents);
            int clickPosition = toolsList.getChildAdapterPosition(view);
            selectItem(clickPosition, false, true);
        }
    };

    /**
     * Marks clickPosition as selected in the tools list and redraws both the row the adapter
     * reports as last selected and the new row; the smooth flags choose which list scrolls to it.
     * With no contents it does nothing, so callers may pass 0 on an empty list.
     */
    private void selectItem(int clickPosition, boolean smoothTools, boolean smoothWorkspace) {
        if (contents.size() > 0) {
            if (smoothTools)
                toolsList.smoothScrollToPosition(clickPosition);
            toolsAdapter.setSelectedPosition(clickPosition);
            toolsAdapter.notifyItemChanged(toolsAdapter.getLastSelectedPosition());
            toolsAdapter.notifyItemChanged(clickPosition);
            if (smoothWorkspace)
                scrollWorkspaceTo(clickPosition);
        }
    }

    /**
     * Loads the photo file into the editor view through Glide, decoded smaller when either edge
     * reaches previewMaxSize. When the bitmap arrives, the listener hides the loading view, shows
     * the two edit buttons, hides the static preview, restores the item's saved pan and zoom info,
     * and sets editPhotoLoaded. The listener reads editIndex and editHolder when it fires, so they
     * must still point at the item being loaded; releaseEditHolder cancels the load with
     * Glide.clear when the edit ends.
     */
    private void loadPhoto(String path, PhotoView view) {
        File file = new File(path);
        BitmapRequestBuilder<File, Bitmap> request = Glide.with(this).load(file).asBitmap().listener(new RequestListener<File, Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                ContentBean bean = contents.get(editIndex);
                editHolder.loadingView.setVisibility(View.GONE);
                editHolder.primaryButton.setVisibility(View.VISIBLE);
                editHolder.secondaryButton.setVisibility(View.VISIBLE);
                editHolder.previewImage.setVisibility(View.INVISIBLE);
                editHolder.photoView.resetState();
                // An item without saved info starts from the editor's reset state; one that was
                // edited before gets its earlier position back.
                if (bean != null && bean.info != null) {
                    editHolder.photoView.setRestoreInfo(bean.info);
                } else {
                    editHolder.photoView.setRestoreInfo(null);
                }
                editHolder.photoView.applyRestoreInfo();
                // Only after this flag is set will releaseEditHolder capture the editor into a
                // read-only bitmap.
                bean.editPhotoLoaded = true;
                // Returning false lets Glide go on to set the bitmap into the PhotoView target.
                return false;
            }

            @Override
            public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
                // Returning false leaves the failure to Glide's normal handling; nothing here
                // changes the loading view, so it stays visible.
                return false;
            }
        });

        // Only the image bounds are read here, to pick a decode size before Glide loads the
        // pixels.
        BitmapFactory.Options options = CommonUtils.decodeBounds(file);
        // Example with previewMaxSize 3240 and a 6000 x 4000 photo: scale is 3240 / 6000 = 0.54,
        // cut to 0.5, so Glide decodes 3000 x 2000. Because the test is >=, a photo exactly 3240
        // wide also enters, with scale 1.0 and unchanged size.
        if (options.outWidth >= previewMaxSize || options.outHeight >= previewMaxSize) {
            float scale;
            if (options.outWidth >= options.outHeight)
                scale = previewMaxSize / options.outWidth;
            else
                scale = previewMaxSize / options.outHeight;

            // Truncating to one decimal always rounds down, so the scaled edge does not exceed
            // previewMaxSize.
            scale = (int) (scale * 10) / 10.0f;
            // A very long image, say 50000 x 1000 against 3240, gives 0.0648, which truncates to
            // 0; the 0.05 floor turns that into 2500 x 50 instead of a zero size.
            if (scale <= 0) {
                scale = 0.05f;
            }
            // If override throws, the request keeps its default size and still loads.
            try {
                request.override((int) (options.outWidth * scale), (int) (scale * options.outHeight));
            } catch (Exception e) {

            }
        }
        // dontTransform keeps Glide from cropping or fitting the bitmap to the view, so the
        // PhotoView receives the decoded image as is.
        request.dontTransform().into(view);
    }

    private void scrollWorkspaceTo(int clickPosition) {
        workspace.smoothScrollToPosition(clickPosition);
    }

    /**
     * The checked radio id becomes selectedToolId, and refreshTools then shows the template list
     * or the border list in step 1.
     */
    private RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            selectedToolId = group.getCheckedRadioButtonId();
            refreshTools();
        }
    };

    /**
     * Returns null when there is no holder or its editor is not visible; otherwise draws the
     * editor at its current width and height into a new ARGB_8888 bitmap, which captures the
     * user's pan and zoom. The caller owns and must recycle the result.
     */
    private Bitmap captureView(DesignAdapter.ViewHolder holder) {
        Bitmap result = null;
        if (holder != null && holder.photoView.getVisibility() == View.VISIBLE) {
            result = Bitmap.createBitmap(holder.photoView.getWidth(), holder.photoView.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            holder.photoView.draw(canvas);
        }
        return result;
    }

    /**
     * Picks the largest multiple of the screen width, up to 3, that is no more than 4000 px.
     * Examples: 1080 gives 3240; 1440 gives 4320, then 2880; 2560 gives 7680, 5120, then 2560.
     * Widths above 4000 are capped at 4000 directly, and for any width up to 4000 the loop stops
     * by scale 1.
     */
    private void computeMaxWidth() {
        if (displayMetrics.widthPixels > 4000) {
            previewMaxSize = 4000;
        } else {
            int scale = 3;
            previewMaxSize = displayMetrics.widthPixels * scale;
            while (previewMaxSize > 4000) {
                scale--;
                previewMaxSize = displayMetrics.widthPixels * scale;
            }
        }
    }

    /**
     * Shows the empty tip when there are no items; otherwise attaches the adapter for the current
     * border, reusing one per border name from adapterCache, and keeps the workspace at its
     * earlier pixel offset across the change.
     */
    private void refreshWorkspace() {
        if (contents.size() > 0) {
            //更新模板
            nullTipLayout.setVisibility(View.GONE);
            // Offset is read before any adapter change so it can be reapplied afterwards.
            int offset = workspace.computeVerticalScrollOffset();
            // Cache key is the border name, so each border keeps its own adapter.
            DesignAdapter adapter = adapterCache.get(border.name);

            if (adapter == null) {
                // A new adapter receives this activity as item listener and becomes
                // previewAdapter, so later steps and refreshes use it.
                adapter = new DesignAdapter(this, border, contents);
                adapter.setOnDesignItemListener(this);
                adapterCache.put(border.name, adapter);
                //如果是首次加载，或工作区在此模板初次加载
                workspace.setAdapter(adapter);
                adapterCache.put(border.name, adapter);
                previewAdapter = adapter;
            } else {
                //如果工作区即将切换模板
                if (!adapter.getBorder().name.equals(previewAdapter.getBorder().name)) {
                    // A cached adapter for a different border is attached as it is, without
                    // setData.
                    workspace.setAdapter(adapter);
                    previewAdapter = adapter;
                } else {
                    // Same border as shown: the existing adapter is just rebound to the current
                    // border and contents.
                    previewAdapter.setData(border, contents);
                }
            }
            // Puts item 0 at minus the saved offset; an offset of 600 px places the list's top 600
            // px above the view.
            workspaceLayoutManager.scrollToPositionWithOffset(0, -offset);
        } else {
            // Leaves the adapter as is; only the tip is shown over it.
            nullTipLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Sets the tools area per step: step 0 shows the item list with add buttons, step 1 swaps in
     * borderList, and steps 2 and 3 hide the whole area.
     */
    private void updateToolsVisibility() {
        switch (currentStep) {
            case 0: {
                toolsLayout.setVisibility(View.VISIBLE);
                toolsEditLayout.setVisibility(View.VISIBLE);
                borderList.setVisibility(View.GONE);
                //显示/隐藏
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                // Decides whether the item list overflows, with CommonUtils.dp2px(this, 75) per
                // item against the navigation pager's width; that width is only known after
                // layout, which is why the first call waits for window focus. Example: with 225 px
                // per item and a 1080 px pager, five items need 1125 px and overflow, while four
                // need 900 px and fit.
                if (contents.size() * CommonUtils.dp2px(this, 75) > navigationPager.getWidth()) {
                    // Below nine items adding is still allowed, so the trailing add button stays;
                    // at nine, both buttons go.
                    if (contents.size() < 9) {
                        addImageButton1.setVisibility(View.GONE);
                        addImageButton2.setVisibility(View.VISIBLE);
                    } else {
                        addImageButton1.setVisibility(View.GONE);
                        addImageButton2.setVisibility(View.GONE);
                    }
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    // The overflowing list fills the width left of the second add button, so it
                    // scrolls instead of covering it.
                    params.addRule(RelativeLayout.LEFT_OF, R.id.activity_design_tools_add_image_2);
                } else {
                    // A fitting list wraps its content, and the first add button is shown instead
                    // of the second.
                    addImageButton1.setVisibility(View.VISIBLE);
                    addImageButton2.setVisibility(View.GONE);
                    params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                }
                // New params are built on every call, so an earlier LEFT_OF rule does not linger
                // once the list fits again.
                toolsList.setLayoutParams(params);
            }
            break;
            // Step 1 hides the edit row and shows borderList, whose adapter refreshTools chooses.
            case 1: {
                toolsLayout.setVisibility(View.VISIBLE);
                toolsEditLayout.setVisibility(View.GONE);
                borderList.setVisibility(View.VISIBLE);
            }
            break;
            // Steps 2 and 3 hide the tools area entirely.
            case 2: {
                toolsLayout.setVisibility(View.GONE);
            }
            break;
            case 3: {
                toolsLayout.setVisibility(View.GONE);
            }
            break;
        }
    }

    private void refreshTools() {

        // Visibility is updated first and then the adapters for the current step; steps 2 and 3
        // only get the visibility change.
        updateToolsVisibility();

        switch (currentStep) {
            case 0: {
                // The first step-0 refresh builds the list adapter, its click and delete handlers
                // and the drag helper; later refreshes only pass the contents list again.
                if (toolsAdapter == null) {
                    toolsAdapter = new ContentListAdapter(this, contents, dragCallback);
                    toolsAdapter.setOnItemClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a row selects it and smooth-scrolls the workspace to the
                            // matching item.
                            int clickPosition = toolsList.getChildAdapterPosition(v);
                            selectItem(clickPosition, false, true);
                        }
                    });
                    toolsAdapter.setOnItemDeleteListener(new OnItemDeleteListener() {
                        @Override
                        public void onItemDelete(View view) {
                            // The position comes from the view before anything is removed, so it
                            // still matches contents.
                            int clickPosition = toolsList.getChildAdapterPosition(view);
                            // Both lists are told about the removal, then removeItem recycles the
                            // item's bitmap and drops it from contents.
                            toolsAdapter.notifyItemRemoved(clickPosition);
                            previewAdapter.notifyItemRemoved(clickPosition);
                            removeItem(clickPosition);
                            if (contents.size() < 1) {
                                nullTipLayout.setVisibility(View.VISIBLE);
                            }
                            // The item count changed, so the add buttons and list width are
                            // recomputed.
                            updateToolsVisibility();
                            if (contents.size() > 0) {
                                int current = toolsAdapter.getSelectedPosition();
                                // Keeps a selection after a delete. Deleting the selected row 2
                                // selects row 1; deleting the selected row 0 selects the new row
                                // 0. Deleting row 1 while row 3 is selected selects row 2, the
                                // same item shifted up, and scrolls the workspace to it. Deleting
                                // a row after the selected one changes nothing.
                                if (current == clickPosition) {
                                    clickPosition--;
                                    if (clickPosition < 0)
                                        clickPosition = 0;
                                    selectItem(clickPosition, false, false);
                                } else if (clickPosition <= toolsAdapter.getSelectedPosition()) {
                                    selectItem(toolsAdapter.getSelectedPosition() - 1, false, true);
                                }
                            } else {
                                // With an empty list this call returns at once, since selectItem
                                // needs at least one item.
                                selectItem(0, false, false);
                            }
                        }
                    });
                    toolsList.setAdapter(toolsAdapter);

                    // Attaches drag handling to the tools list; moves go through toolsAdapter and
                    // are reported to itemMoveListener.
                    ItemTouchCallback callback = new ItemTouchCallback(true, false, toolsAdapter, itemMoveListener);
                    touchHelper = new ItemTouchHelper(callback);
                    touchHelper.attachToRecyclerView(toolsList);

                } else {
                    toolsAdapter.setData(contents);
                }
            }
            break;
            case 1: {
                // Template mode: one entry per template from TemplateUtils, with the current
                // border's template preselected.
                if (selectedToolId == R.id.item_navigation_template_template) {
                    if (templateAdapter == null) {
                        templateAdapter = new TemplateAdapter(this, templates, TemplateUtils.getTemplateMap().get(border.templateName));
                        templateAdapter.setOnItemClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int selectPosition = borderList.getChildAdapterPosition(v);
                                templateAdapter.setSelectedPosition(selectPosition);
                                // Choosing a template replaces border with the one the adapter
                                // reports for it, then the workspace switches to that border's
                                // adapter.
                                border = templateAdapter.getSelectedBorder();
                                refreshWorkspace();
                            }
                        });
                    }
                    // borderList is shared, so the adapter is set again on each refresh.
                    borderList.setAdapter(templateAdapter);
                } else if (selectedToolId == R.id.item_navigation_template_border) {
                    // Border mode lists only the borders of the current border's template.
                    if (borderAdapter == null) {
                        Template temp = TemplateUtils.getTemplateMap().get(border.templateName);
                        borderAdapter = new BorderAdapter(this, temp.borders, border);
                        borderAdapter.setOnItemClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int selectPosition = borderList.getChildAdapterPosition(v);
                                borderAdapter.setSelectedPosition(selectPosition);
                                border = borderAdapter.getSelectedBorder();
                                refreshWorkspace();
                            }
                        });
                    } else {
                        // border may have changed through the template list since the adapter was
                        // built, so its borders and selection are supplied again.
                        borderAdapter.setData(TemplateUtils.getTemplateMap().get(border.templateName).borders, border);
                    }
                    borderList.setAdapter(borderAdapter);
                }
            }
            break;
            default:
                break;
        }

    }

    /**
     * Moves one step back and returns the right button to that step's look. Step 0 asks before
     * leaving, step 2 leaves the preview, and step 3 also closes the share popup.
     */
    private void goBack() {
        switch (currentStep) {
            case 0:
                confirmExit();
                break;
            case 1:
                currentStep--;
                navigationPager.setCurrentItem(currentStep, true);
                refreshTools();
                break;
            case 2:
                // Carries the preview's scroll into the workspace, the reverse of goNext step 1:
                // preview mode is turned off, the two areas swap visibility, the adapter is
                // rebound so rows redraw, and the workspace is placed at the same offset.
                int offset = previewLayout.getScrollY();
                previewAdapter.setPreviewMode(false);
                previewLayout.setVisibility(View.INVISIBLE);
                workspace.setVisibility(View.VISIBLE);
                previewAdapter.setData(border, contents);
                workspaceLayoutManager.scrollToPositionWithOffset(0, -offset);
                currentStep--;
                navigationPager.setCurrentItem(currentStep, true);
                refreshTools();
                break;
            case 3:
                currentStep--;
                navigationPager.setCurrentItem(currentStep, true);
                refreshTools();
                // The popup is dismissed after stepping back; previewLayout is not hidden, so the
                // preview stays on screen for step 2.
                if (sharePopup != null && sharePopup.isShowing())
                    sharePopup.dismiss();
                break;
        }
        updateNavButtons();
    }

    /**
     * Moves one step forward. Step 0 needs at least one item, step 1 opens the preview, step 2
     * saves, and step 3 finishes the activity.
     */
    private void goNext() {
        switch (currentStep) {
            case 0:
                if (contents.size() > 0) {
                    // The preview list gets the workspace's adapter here and again in step 1, so
                    // it shows the current border and items.
                    previewList.setAdapter(previewAdapter);
                    currentStep++;
                    navigationPager.setCurrentItem(currentStep, true);
                    refreshTools();
                } else {
                    showToast(R.string.activity_design_add_first_tip);
                }
                break;
            case 1: {
                // The workspace offset is applied to previewLayout with scrollTo, so the preview
                // opens at the same place; goBack reads it back with getScrollY.
                int offset = workspace.computeVerticalScrollOffset();
                previewAdapter.setPreviewMode(true);
                workspace.setVisibility(View.INVISIBLE);
                previewLayout.setVisibility(View.VISIBLE);
                previewList.setAdapter(previewAdapter);
                previewLayout.scrollTo(0, offset);
                currentStep++;
                navigationPager.setCurrentItem(currentStep, true);
                refreshTools();
            }
            break;
            case 2:
                // startTime is reset so the time logged by saveImage includes this delay.
                startTime = System.currentTimeMillis();
                showSaveProgress();
                // The capture waits 1500 ms behind the progress dialog. currentStep stays 2 until
                // the save succeeds and saveImage's callback raises it, so updateNavButtons below
                // keeps the save look for now. savedFile is cleared first so the share listener
                // cannot send an earlier file.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        savedFile = null;
                        saveImage();
                    }
                }, 1500);
                break;
            case 3:
                finish();
                break;
        }
        updateNavButtons();
    }

    private void confirmExit() {
        // Asks for confirmation only when the workspace adapter has items; with no adapter or no
        // items it finishes at once. The dialog is built once and its OK button finishes the
        // activity.
        if (previewAdapter != null && previewAdapter.getItemCount() > 0) {
            if (exitDialog == null) {
                exitDialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.activity_design_exit_dialog_title)
                        .setMessage(R.string.activity_design_exit_dialog_message)
                        .setNegativeButton(R.string.common_cancel, null)
                        .setPositiveButton(R.string.common_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
            }

            exitDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Not cancelable, so back does not dismiss it. It is dismissed by saveImage when the write ends,
     * or in onStop.
     */
    private void showSaveProgress() {
        if (saveDialog == null) {
            saveDialog = new ProgressDialog(this);
            saveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            saveDialog.setIndeterminate(false);
            saveDialog.setCancelable(false);
        }
        // Title and message are set on each show, including when the dialog is reused.
        saveDialog.setTitle(getString(R.string.activity_design_save_dialog_title));
        saveDialog.setMessage(getString(R.string.activity_design_save_dialog_message));
        saveDialog.show();
    }

    private void showSharePopup() {
        // The popup is created on the main thread and its data is loaded on ThreadPool; saveImage
        // loads it again on the main thread if that has not finished.
        createSharePopup();
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                sharePopup.loadData();
            }
        });
    }

    private void createSharePopup() {
        if (sharePopup == null) {
            // Sized to the full root width and the root height minus the navigation layout, and
            // later shown at the top, so the navigation bar below stays visible. rootView must
            // already be set and laid out, which is why this runs from the first window focus.
            sharePopup = new SharePopupWindow(this, rootView.getWidth(), rootView.getHeight() - findViewById(R.id.activity_design_navigation_layout).getHeight(), new OnShareSelectListener() {
                @Override
                public void onShareSelected(ShareInfo info) {
                    // The choice is stored in the share history and the popup is marked shared
                    // before the file is checked, so a failed send is still recorded.
                    historyStore.save(info);
                    sharePopup.setShared(true);
                    // Sends the saved JPEG as a file Uri straight to the chosen package and
                    // activity, without the system chooser.
                    if (savedFile != null && savedFile.exists()) {
                        Uri uri = Uri.fromFile(savedFile);
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setComponent(new ComponentName(info.packageName, info.activityName));
                        intent.setType("image/jpg");
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        startActivity(intent);
                    } else {
                        showToast(R.string.toast_error_save_photo);
                    }
                }
            });
        }
    }

    /**
     * Only the right button changes: next in steps 0 and 1, save on a fixed background color in
     * step 2, and back-home in step 3.
     */
    private void updateNavButtons() {
        switch (currentStep) {
            case 0:
                navRightButton.setBackgroundResource(R.drawable.selector_normol_button_background);
                navRightButton.setImageResource(R.drawable.icon_navigation_next);
                break;
            case 1:
                navRightButton.setBackgroundResource(R.drawable.selector_normol_button_background);
                navRightButton.setImageResource(R.drawable.icon_navigation_next);
                break;
            case 2:
                navRightButton.setBackgroundColor(Color.argb(255, 226, 178, 112));
                navRightButton.setImageResource(R.drawable.icon_navigation_save);
                break;
            case 3:
                navRightButton.setBackgroundResource(R.drawable.selector_normol_button_background);
                navRightButton.setImageResource(R.drawable.icon_navigation_back_home);
                break;
        }
    }

    /**
     * With storage permission the picker opens with the stored count, auto-back flag and request
     * code; otherwise permission is requested, and onRequestPermissionsResult calls this again.
     */
    private void launchPicker() {
        if (hasStoragePermission()) {
            Intent intent = new Intent(DesignActivity.this, PhotoPickerActivity.class);
            intent.putExtra("params_max_count", pickerMaxCount);
            intent.putExtra("params_auto_back", pickerAutoBack);
            startActivityForResult(intent, pickerRequestCode);
        } else {
            requestStoragePermission();
        }
    }

    /**
     * Below API 23 permissions are granted at install, so it returns true; from 23 on only the
     * write permission is checked.
     */
    private boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        else {
            int result = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (result != PackageManager.PERMISSION_GRANTED)
                return false;
            else
                return true;
        }
    }

    private void requestStoragePermission() {
        // Asks for read and write together under code 101, which onRequestPermissionsResult
        // matches.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    /**
     * Ends a photo edit, and does nothing when no item is being edited. If the photo finished
     * loading, the editor's current view replaces the item's read-only bitmap and its pan and zoom
     * info is kept for the next edit. The editor is then emptied and hidden, its pending Glide
     * load is cleared, and the static preview shows the captured bitmap or, without one, the
     * original file.
     */
    private void releaseEditHolder() {
        if (editHolder != null) {
            ContentBean bean = contents.get(editIndex);
            editHolder.editLayout.setVisibility(View.GONE);
            editHolder.photoView.endEdit();
            if (bean.editPhotoLoaded) {
                // Capture must happen before releaseImage and before the editor is hidden, since
                // captureView returns null for a view that is not visible.
                Bitmap temp = captureView(editHolder);
                if (temp != null) {
                    // The older bitmap is recycled only when a new capture replaces it; a failed
                    // capture keeps it.
                    if (bean.readOnlyImage != null && !bean.readOnlyImage.isRecycled()) {
                        bean.readOnlyImage.recycle();
                        bean.readOnlyImage = null;
                    }
                    bean.readOnlyImage = temp;
                    bean.info = editHolder.photoView.getInfo();
                }
            }
            editHolder.photoView.releaseImage();
            editHolder.photoView.setVisibility(View.GONE);
            editHolder.previewImage.setVisibility(View.VISIBLE);
            // Clearing cancels the load started by loadPhoto, so a late result does not reach this
            // holder after the edit ends.
            Glide.clear(editHolder.photoView);
            if (bean.readOnlyImage != null && !bean.readOnlyImage.isRecycled()) {
                editHolder.previewImage.setImageBitmap(bean.readOnlyImage);
            } else {
                File file = new File(bean.imagePath);
                Glide.with(this).load(file).asBitmap().into(editHolder.previewImage);
            }
            // Resetting editHolder is what ends editing; dispatchTouchEvent goes back to normal
            // dispatch while it is null.
            editHolder = null;
            editIndex = 0;
            editMode = 0;
        }
    }

    /**
     * Ends a text edit. Fling is turned back on even when nothing is being edited. The field stops
     * reporting keyboard changes, the keyboard is hidden, and its text is copied into the item;
     * both steps share one try, so if either throws the stored text keeps its old value.
     */
    private void commitTextEdit() {
        workspace.setFlingEnable(true);
        if (editHolder != null) {
            //禁止编辑
            editHolder.descEdit.setEditTextCallBack(null);

            try {
                inputMethodManager.hideSoftInputFromWindow(editHolder.descEdit.getWindowToken(), 0);
                contents.get(editIndex).descText = editHolder.descEdit.getText().toString();
            } catch (Exception e) {

            }

            // Text that remains is shown on a transparent background; an empty field keeps a
            // visible background, gray for the below-words template and white otherwise.
            if (!TextUtils.isEmpty(contents.get(editIndex).descText)) {
                editHolder.descEdit.setText(contents.get(editIndex).descText);
                editHolder.descEdit.setBackgroundColor(Color.TRANSPARENT);
            } else {
                editHolder.descEdit.setText(null);
                if (border.templateName.equals("template_below_words")) {
                    editHolder.descEdit.setBackgroundResource(R.drawable.shape_item_config_text_edit_gray_background);
                } else {
                    editHolder.descEdit.setBackgroundResource(R.drawable.shape_item_config_text_edit_white_background);
                }
            }
            // The field goes back to read-only until onPhotoTextEdit opens it again.
            editHolder.descEdit.setEditable(false);

            editHolder.bottomSpace.setVisibility(View.GONE);

            editHolder = null;
            editIndex = 0;
            editMode = 0;
        }
    }

    /**
     * Only the last item needs extra room: its bottom space is shown and, 50 ms later so layout
     * can measure it, the workspace scrolls by the space's height so the field can rise above the
     * keyboard. The runnable reads editHolder when it runs, so an edit ended in the meantime lands
     * in the empty catch.
     */
    @Override
    public void onInputShow() {
        if (editHolder != null) {
            if (editIndex == contents.size() - 1) {
                editHolder.bottomSpace.setVisibility(View.VISIBLE);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            workspace.smoothScrollBy(0, editHolder.bottomSpace.getHeight());
                        } catch (Exception e) {

                        }
                    }
                }, 50);
            } else {
                editHolder.bottomSpace.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Removes the extra bottom space once the keyboard closes.
     */
    @Override
    public void onInputHide() {
        if (editHolder != null)
            editHolder.bottomSpace.setVisibility(View.GONE);

    }

    /**
     * Reads the border and items from the starting intent, finds the views and sets up the three
     * layout managers and the navigation pager. Adapters are not built here, because sizing needs
     * laid-out views; onWindowFocusChanged does that on first focus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen is requested before the content view is set.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design);
        focusHelper = new FocusHelper(this, this);
        displayMetrics = getResources().getDisplayMetrics();

        // displayMetrics must be set before this call, since the cap is derived from screen width.
        computeMaxWidth();

        //读取参数
        border = (Border) getIntent().getExtras().getSerializable("param_border");
        // The starting intent must carry extras, read above for the border; a missing item list
        // becomes an empty one.
        contents = (ArrayList<ContentBean>) getIntent().getExtras().getSerializable("param_content_mapping_list");
        if (contents == null)
            contents = new ArrayList<>();
        workspace = (DesignRecyclerView) findViewById(R.id.activity_design_workspace);
        previewLayout = findViewById(R.id.activity_design_preview_layout);
        previewList = (RecyclerView) findViewById(R.id.activity_design_preview);
        nullTipLayout = findViewById(R.id.activity_design_null_tip_layout);
        toolsLayout = findViewById(R.id.activity_design_tools_layout);
        toolsEditLayout = findViewById(R.id.activity_design_tools_edit_layout);
        toolsList = (RecyclerView) findViewById(R.id.activity_design_tools_list);
        borderList = (RecyclerView) findViewById(R.id.activity_design_tools_border_list);
        addImageButton1 = (ImageView) findViewById(R.id.activity_design_tools_add_image_1);
        addImageButton2 = (ImageView) findViewById(R.id.activity_design_tools_add_image_2);
        navigationPager = (CustomViewPager) findViewById(R.id.activity_design_navigation_page);
        navLeftButton = (ImageView) findViewById(R.id.activity_design_navigation_left);
        navRightButton = (ImageView) findViewById(R.id.activity_design_navigation_right);

        workspaceLayoutManager = new DesignLinearLayoutManager(this);
        workspaceLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The screen height is passed to the workspace's custom layout manager.
        workspaceLayoutManager.setScreenHeight(displayMetrics.heightPixels);
        workspace.setLayoutManager(workspaceLayoutManager);

        previewList.setLayoutManager(new LinearLayoutManager(this));
        // The preview list does not scroll on its own; goNext and goBack scroll previewLayout
        // instead.
        previewList.setNestedScrollingEnabled(false);
        // INVISIBLE, not GONE, so the preview area keeps its layout while hidden.
        previewLayout.setVisibility(View.INVISIBLE);

        toolsLayoutManager = new LinearLayoutManager(this);
        toolsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        toolsList.setLayoutManager(toolsLayoutManager);
        toolsList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        borderLayoutManager = new LinearLayoutManager(this);
        borderLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        borderList.setLayoutManager(borderLayoutManager);
        borderList.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Swipe paging is off, so only goBack and goNext change the page through setCurrentItem.
        navigationPager.setPagingEnabled(false);
        pagerAdapter = new NavigationPagerAdapter(this, checkListener);
        navigationPager.setAdapter(pagerAdapter);
        navigationPager.setCurrentItem(currentStep);
        nullTipLayout.setOnClickListener(this);
        addImageButton1.setOnClickListener(this);
        addImageButton2.setOnClickListener(this);
        navLeftButton.setOnClickListener(this);
        navRightButton.setOnClickListener(this);

        // Lets the first window focus run the one-time setup.
        firstFocus = true;
    }

    /**
     * Dismisses the share popup, then, on ThreadPool, drops each item's saved info, recycles its
     * read-only bitmap, and, when there were items, asks for a garbage collection.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sharePopup != null && sharePopup.isShowing())
            sharePopup.dismiss();
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (contents != null && contents.size() > 0) {
                    for (ContentBean bean : contents) {
                        bean.info = null;
                        if (bean.readOnlyImage != null && !bean.readOnlyImage.isRecycled()) {
                            bean.readOnlyImage.recycle();
                            bean.readOnlyImage = null;
                        }
                    }
                    System.gc();
                }
            }
        });

    }

    /**
     * Recycles the item's read-only bitmap before removing it from contents; position must be a
     * valid index.
     */
    public void removeItem(int position) {
        ContentBean bean = contents.get(position);
        if (bean.readOnlyImage != null && !bean.readOnlyImage.isRecycled()) {
            bean.readOnlyImage.recycle();
            bean.readOnlyImage = null;
        }
        contents.remove(position);
    }

    /**
     * When finalState differs from oldState, scrolls the workspace by oldState - globalState; e.g.
     * oldState 300 and globalState 340 scroll it up by 40 px. Equal states leave it still.
     */
    @Override
    public void onWorkspaceScroll(int dx, int oldState, int finalState, int globalState) {
        if (finalState != oldState)
            workspace.smoothScrollBy(0, oldState - globalState);

    }

    /**
     * Opens the photo editor for a tapped item in steps 0 and 1; a tap on the item already in
     * photo edit is ignored. The current edit is ended first, the item is brought into view,
     * selected in the tools list, and its photo starts loading into the editor.
     */
    @Override
    public void onPhotoSelected(DesignAdapter.ViewHolder holder) {
        if (currentStep <= 1) {
            //如果不是同一编辑项或编辑模式不同，则清除编辑状态
            if (editHolder == null || holder != editHolder || editMode != 0) {
                // The earlier edit is closed before the new holder is stored, so its state is
                // written back to its own item.
                releaseEditHolder();
                commitTextEdit();
                int position = workspace.getChildAdapterPosition(holder.itemView);
                // If the preview's top is above the screen, the workspace scrolls to the item; if
                // its bottom is past the workspace, it scrolls so the top lands at 20% of screen
                // height, e.g. 1700 - 400 = 1300 px for a 2000 px screen.
                Rect rect = CommonUtils.getViewRect(holder.previewImage);
                if (rect.top < 0)
                    workspace.smoothScrollToPosition(position);
                else if (rect.bottom > workspace.getHeight())
                    workspace.smoothScrollBy(0, rect.top - (int) (displayMetrics.heightPixels * 0.2f));
                // Only the tools list scrolls here, since the workspace was moved just above.
                selectItem(position, true, false);
                editIndex = position;
                editMode = 0;
                editHolder = holder;
                editHolder.photoView.setVisibility(View.VISIBLE);
                // The flag stays false until loadPhoto's listener fires, so ending the edit before
                // the photo arrives skips the capture.
                contents.get(position).editPhotoLoaded = false;
                editHolder.editLayout.setVisibility(View.VISIBLE);
                // The loading view replaces the two buttons until the bitmap is ready.
                editHolder.loadingView.setVisibility(View.VISIBLE);
                editHolder.primaryButton.setVisibility(View.GONE);
                editHolder.secondaryButton.setVisibility(View.GONE);
                loadPhoto(contents.get(position).imagePath, holder.photoView);
            }
        }
    }

    /**
     * Opens the description field of a tapped item for typing in steps 0 and 1, unless that item
     * is already in text edit. The last item gets bottom space for the keyboard, the field becomes
     * editable with its placeholder background, and after 50 ms the workspace scrolls so the
     * field's top sits at 35% of screen height. The keyboard manager is kept for commitTextEdit.
     */
    @Override
    public void onPhotoTextEdit(DesignAdapter.ViewHolder holder) {
        if (currentStep <= 1) {
            if (editHolder == null || holder != editHolder || editMode != 1) {
                releaseEditHolder();
                commitTextEdit();
                int position = workspace.getChildAdapterPosition(holder.itemView);
                if (position == contents.size() - 1) {
                    holder.bottomSpace.setVisibility(View.VISIBLE);
                } else {
                    holder.bottomSpace.setVisibility(View.GONE);
                }
                // Same selection as for photo edits; the workspace scroll is done by the delayed
                // runnable below.
                selectItem(position, true, false);
                editIndex = position;
                editMode = 1;
                editHolder = holder;
                holder.descEdit.setEditTextCallBack(this);
                holder.descEdit.setEditable(true);
                if (border.templateName.equals("template_below_words")) {
                    holder.descEdit.setBackgroundResource(R.drawable.shape_item_config_text_edit_gray_background);
                } else {
                    holder.descEdit.setBackgroundResource(R.drawable.shape_item_config_text_edit_white_background);
                }
                if (!TextUtils.isEmpty(contents.get(position).descText)) {
                    holder.descEdit.setText(contents.get(position).descText);
                } else {
                    holder.descEdit.setText(null);
                }
                workspace.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the holder passed in, not editHolder, so the scroll targets this
                        // field even if the edit changed in the 50 ms.
                        Rect rect = CommonUtils.getViewRect(holder.descEdit);
                        // Example: with a 2000 px screen and the field's top at 1500, the scroll
                        // is 1500 - 700 = 800 px.
                        workspace.smoothScrollBy(0, rect.top - (int) (displayMetrics.heightPixels * 0.35f));
                    }
                }, 50);
                try {
                    // Failures to get or use the keyboard manager are ignored; the field is
                    // editable either way.
                    inputMethodManager = (InputMethodManager) holder.descEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(holder.descEdit, 0);
                } catch (Exception e) {

                }
                // Fling stays off until commitTextEdit turns it back on.
                workspace.setFlingEnable(false);
            }
        }
    }

    /**
     * Set at construction and reset by goNext before a save; saveImage logs the seconds since it.
     */
    long startTime = System.currentTimeMillis();

    /**
     * Runs on the main thread through the delayed post in goNext. The preview list is drawn at its
     * laid-out size into a new bitmap here, then ThreadPool writes it as JPEG, asks the media
     * scanner to index it, and posts the result back. Success dismisses the dialog, shows the
     * path, moves to step 3 and shows the share popup; failure dismisses the dialog and shows an
     * error with the step left at 2, so save can be tapped again.
     */
    public void saveImage() {
        File imageDir = StorageUtils.getImageDir(this);
        // Named by the current time in milliseconds inside the app's image directory, so each save
        // makes a new file.
        savedFile = new File(imageDir.getAbsoluteFile() + File.separator + System.currentTimeMillis() + ".jpg");
        // Drawing a view has to happen on the UI thread, so only compression and file writing move
        // to ThreadPool.
        Bitmap bitmap = Bitmap.createBitmap(previewList.getWidth(), previewList.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        previewList.draw(canvas);

        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.log("saveToBitmap start");
                BufferedOutputStream bos = null;
                try {
                    FileOutputStream fos = new FileOutputStream(savedFile);
                    bos = new BufferedOutputStream(fos);
                    // JPEG at quality 85; the ARGB bitmap's alpha is not kept in that format.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                    bos.flush();
                    bos.close();
                    Uri contentUri = Uri.fromFile(savedFile);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, contentUri);
                    // The scan broadcast lets gallery apps index the new file.
                    sendBroadcast(intent);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (saveDialog != null && saveDialog.isShowing())
                                saveDialog.dismiss();
                            showToastMessage(String.format(getString(R.string.activity_design_save_ok_tip), savedFile.getAbsoluteFile()));
                            // The step rises only here, after a successful write, which is what
                            // takes goNext out of its save branch.
                            currentStep++;
                            navigationPager.setCurrentItem(currentStep, true);
                            updateNavButtons();

                            // Loads the popup data on the main thread if the earlier background
                            // load has not finished, so the popup has its data before showing.
                            if (!sharePopup.isDataLoaded())
                                sharePopup.loadData();
                            if (!sharePopup.isShowing()) {
                                sharePopup.refreshViews();
                                sharePopup.showAtLocation(rootView, Gravity.TOP, 0, 0);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (saveDialog != null && saveDialog.isShowing())
                                saveDialog.dismiss();
                            showToast(R.string.toast_error_save_photo);
                        }
                    });
                } finally {
                    // The stream is closed and the bitmap recycled whether or not the write
                    // succeeded.
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                        }
                    }
                    if (!bitmap.isRecycled())
                        bitmap.recycle();
                }
                // The elapsed time is logged in seconds, e.g. 2300 ms as 2.3.
                LogUtils.log("saveToBitmap end");
                LogUtils.logTime((System.currentTimeMillis() - startTime) / 1000f);
            }
        });
    }

    /**
     * Replace mode: one photo, the picker returns as soon as it is chosen, and code 222 sends the
     * result to the branch of onActivityResult that swaps the photo of editIndex, so that edit
     * must still be open when the result comes.
     */
    @Override
    public void onPhotoAddRequested(DesignAdapter.ViewHolder holder) {
        pickerRequestCode = 222;
        pickerMaxCount = 1;
        pickerAutoBack = true;
        launchPicker();
    }

    /**
     * With no edit open, touches dispatch normally. While editing, touches inside the workspace go
     * to the editor parts first and other events are consumed, except that a DOWN outside the
     * editor ends the edit and then dispatches normally, so the same tap can reach what it landed
     * on.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean result;

        if (editHolder == null) {
            result = super.dispatchTouchEvent(ev);
        } else {
            // The editor learns of every UP, even one lifted outside it, before any region test
            // can return early.
            if (editMode == 0 && ev.getAction() == MotionEvent.ACTION_UP)
                editHolder.photoView.onActionUp();

            boolean inTarget = CommonUtils.isPointInView(workspace, (int) ev.getX(), (int) ev.getY());
            if (inTarget) {
                // Photo mode tests regions in order: secondary button, primary button, description
                // field, then the editor itself.
                if (editMode == 0) {
                    if (CommonUtils.isPointInView(editHolder.secondaryButton, (int) ev.getX(), (int) ev.getY())) {
                        //按钮区域，正常分发事件
                        return super.dispatchTouchEvent(ev);
                    }
                    // The touch on primaryButton is consumed here and the button is clicked
                    // directly, so the photo editor under it never sees it. Only ACTION_UP clicks,
                    // so a tap opens one picker.
                    if (CommonUtils.isPointInView(editHolder.primaryButton, (int) ev.getX(), (int) ev.getY())) {
                        //按钮区域，直接触发点击
                        if (ev.getAction() == MotionEvent.ACTION_UP) {
                            editHolder.primaryButton.performClick();
                        }
                        return true;
                    }
                    // A short tap on the description field opens text editing through
                    // performClick; the event then still falls through to the editor test below.
                    if (CommonUtils.isPointInView(editHolder.descEdit, (int) ev.getX(), (int) ev.getY())) {
                        //编辑文本框被触发
                        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                            touchDown = true;
                            touchDownTime = System.currentTimeMillis();
                        } else if (touchDown && System.currentTimeMillis() - touchDownTime < 250 && ev.getAction() == MotionEvent.ACTION_UP) {
                            // Example: DOWN at 0 ms and UP at 180 ms clicks; UP at 400 ms does
                            // not. touchDown is only cleared by a click.
                            touchDown = false;
                            editHolder.descEdit.performClick();
                        }

                    }

                    // inTarget is narrowed from the workspace to the editor, so the exit test
                    // below treats a workspace touch outside the editor as outside.
                    inTarget = CommonUtils.isPointInView(editHolder.photoView, (int) ev.getX(), (int) ev.getY());
                    if (inTarget) {
                        //如果点击有别于编辑按钮的编辑器部分，还原事件
                        return editHolder.photoView.dispatchTouchEvent(ev);
                    }
                } else if (editMode == 1) {
                    // In text mode only touches on the field pass through; the rest of the
                    // workspace is narrowed out the same way.
                    inTarget = CommonUtils.isPointInView(editHolder.descEdit, (int) ev.getX(), (int) ev.getY());
                    if (inTarget) {
                        //如果点击文字编辑框，还原事件
                        return super.dispatchTouchEvent(ev);
                    }
                }
            }
            // Only a DOWN ends the edit, so a drag that began inside the editor is not cut off
            // when its MOVE or UP leaves the area.
            if (!inTarget && ev.getAction() == MotionEvent.ACTION_DOWN) {
                //如果点击编辑器外，退出编辑
                if (editMode == 0) {
                    releaseEditHolder();
                } else if (editMode == 1) {
                    commitTextEdit();
                }
                result = super.dispatchTouchEvent(ev);
            } else {
                // Events that are not DOWN and fall outside the editor while editing are consumed
                // here and reach no view.
                result = true;
            }
        }
        return result;
    }

    /**
     * Handles the two picker requests set up by onClick and onPhotoAddRequested; other codes or a
     * cancelled pick do nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111 && resultCode == RESULT_OK) {
            //图库选择照片参数处理
            ArrayList<PhotoBean> photos = (ArrayList<PhotoBean>) data.getSerializableExtra("result_photo_picker");
            // Add mode: new items are built for the current border and appended, then the add
            // buttons, tools list and workspace are refreshed.
            contents.addAll(TemplateUtils.createContents(border, photos));
            updateToolsVisibility();
            toolsAdapter.setData(contents);
            refreshWorkspace();
        } else if (requestCode == 222 && resultCode == RESULT_OK) {
            //图库选择照片参数处理
            ArrayList<PhotoBean> photos = (ArrayList<PhotoBean>) data.getSerializableExtra("result_photo_picker");
            // Replace mode: the first chosen photo replaces the edited item's path, and its old
            // pan and zoom info is dropped so it is not applied to the new photo.
            if (photos != null && photos.size() > 0) {
                contents.get(editIndex).imagePath = photos.get(0).data;
                contents.get(editIndex).info = null;
                editHolder.photoView.resetState();
                // The tools row is redrawn for the new photo.
                toolsAdapter.notifyItemChanged(editIndex);
                File file = new File(photos.get(0).data);
                // Loaded with the same down-scaling rule as loadPhoto but without its listener, so
                // the loading view, buttons and editPhotoLoaded are left as they are.
                BitmapRequestBuilder<File, Bitmap> request = Glide.with(this).load(file).asBitmap();
                BitmapFactory.Options options = CommonUtils.decodeBounds(file);
                if (options.outWidth >= previewMaxSize || options.outHeight >= previewMaxSize) {
                    float scale;
                    if (options.outWidth >= options.outHeight)
                        scale = previewMaxSize / options.outWidth;
                    else
                        scale = previewMaxSize / options.outHeight;

                    scale = (int) (scale * 10) / 10.0f;
                    if (scale <= 0) {
                        scale = 0.05f;
                    }
                    try {
                        request.override((int) (options.outWidth * scale), (int) (scale * options.outHeight));
                    } catch (Exception e) {

                    }
                }
                request.dontTransform().into(editHolder.photoView);
            }
        }
    }

    /**
     * The two add buttons and the empty tip open the picker in add mode for the remaining slots,
     * e.g. 6 items allow 3 more; at 9 a limit message is shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_design_tools_add_image_1:
            case R.id.activity_design_tools_add_image_2:
            case R.id.activity_design_null_tip_layout:
                //打开图库
                if (contents.size() < 9) {
                    pickerRequestCode = 111;
                    pickerMaxCount = 9 - contents.size();
                    pickerAutoBack = false;
                    launchPicker();
                } else {
                    showToast(R.string.activity_design_photo_count_limit_tip);
                }
                break;
            case R.id.activity_design_navigation_left:
                goBack();
                break;
            case R.id.activity_design_navigation_right:
                goNext();
                break;
        }
    }

    /**
     * The first Back press runs goBack and is consumed; repeats from a held key go to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getRepeatCount() == 0) {
                    goBack();
                    result = true;
                } else {
                    result = super.onKeyDown(keyCode, event);
                }
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // grantResults[0] is the READ result, the first in the array sent by
        // requestStoragePermission.
        // The picker opens with the request that launchPicker was asked for: add or replace.
        if (requestCode == 101 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //允许存储权限使用
            launchPicker();
        }
    }

    /**
     * Runs after onCreate, so the saved items and border replace those read from the intent before
     * the first window focus builds adapters from them.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        contents = savedInstanceState.getParcelableArrayList("content_been_list");
        border = (Border) savedInstanceState.getSerializable("_border");
        LogUtils.logValues("onRestoreInstanceState : ", contents.size(), ", ", border.name);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Items are stored as a parcelable list and the border as serializable;
        // onRestoreInstanceState reads them back under the same keys.
        outState.putParcelableArrayList("content_been_list", contents);
        outState.putSerializable("_border", border);
        LogUtils.logValues("onSaveInstanceState : ", contents.size(), ", ", border.name);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Visible dialogs are closed when the activity stops; saveImage's callbacks check isShowing
     * before dismissing, so a dialog already closed here is skipped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (exitDialog != null && exitDialog.isShowing())
            exitDialog.dismiss();
        if (saveDialog != null && saveDialog.isShowing())
            saveDialog.dismiss();
    }

    /**
     * FocusHelper follows each focus change. On the first gain the views have sizes, so the root
     * view is found, the share popup is created and loaded, and the workspace and tools are built
     * once.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus)
            focusHelper.start();
        else
            focusHelper.stop();

        if (firstFocus && hasFocus) {
            rootView = getWindow().getDecorView().findViewById(android.R.id.content);
            //创建分享弹窗
            showSharePopup();
            // refreshWorkspace sets previewAdapter, which the tools' delete and move handlers use.
            refreshWorkspace();
            refreshTools();
            firstFocus = false;
        }
    }


}
