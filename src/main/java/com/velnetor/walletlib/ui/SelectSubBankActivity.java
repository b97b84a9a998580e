/*
 * Screen where the user picks a province, then a city, then a bank branch, and hands the result
 * back to the deposit screen. Provinces and the bank code are read once from a live
 * GetDepositActivity. Cities and branches are fetched on demand for the current selection. Each
 * list is shown in a bottom-sheet wheel dialog that is rebuilt on every open, and `pickerMode`
 * says which list it holds. When no branches come back, the screen swaps to a text box so the
 * branch can be typed instead.
 */
package com.velnetor.walletlib.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.KeyboardUtil;
import com.velnetor.tools.utils.NoDoubleClickUtils;
import com.velnetor.tools.utils.ScreenUtil;
import com.velnetor.tools.utils.StringUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.tools.view.TitleBar;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.model.BankAreaSelection;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.BankBranch;
import com.velnetor.walletlib.http.model.CityInfo;
import com.velnetor.walletlib.http.model.CityListModel;
import com.velnetor.walletlib.http.model.ProvinceInfo;
import com.velnetor.walletlib.widget.WheelView;

import java.util.List;

/**
 * 选择支行
 */

public class SelectSubBankActivity extends BaseActivity {

    private TextView provinceText;  //省
    private TextView cityText; //市
    private TextView subBankText; //支行
    private EditText subBankInput;     //输入支行

    private LinearLayout provinceLayout, cityLayout, subBankLayout, inputSubBankLayout;
    private Button btnConfirm;
    private ViewAnimator viewAnimator;

    /**
     * Index-aligned with the wheel rows: the wheel is filled in list order, so its center index
     * maps straight back into these lists.
     */
    private List<ProvinceInfo> provinces;
    private List<CityInfo> cities;
    private List<BankBranch.Branch> branches;

    /**
     * A value of -1 means nothing is chosen yet. onClick uses these two fields to refuse opening
     * the city picker before a province is chosen, or the branch picker before a city is chosen.
     */
    private int selectedProvince = -1;
    private int selectedCity = -1;
    /**
     * Starts at the int default 0 rather than -1; fillPickerData centers on row 0 in either case.
     */
    private int selectedBranch;
    private String bankCode; //银行代码

    /**
     * Set before the asynchronous load starts, and read again when the response arrives, by
     * fillPickerData and applyPickerSelection.
     */
    private int pickerMode = 0; // 0: province, 1: city, 2: branch

    /**
     * Set only by a successful branch response and cleared on every city confirm. submit uses it
     * to choose between the "input branch" and "select branch" messages.
     */
    private boolean branchQueried = false;  // 是否请求了支行的接口

    private WheelView wheelView;
    private Dialog pickerDialog;


    /**
     * Nothing is passed in the intent; all starting data comes from the GetDepositActivity found
     * in initData.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SelectSubBankActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jrmf_w_activity_select_sub_bank;
    }

    @Override
    public void initView() {
        titleBar = (TitleBar) findViewById(R.id.titleBar);
        btnConfirm = (Button) findViewById(R.id.btn_confirm);
        provinceLayout = (LinearLayout) findViewById(R.id.ll_province);
        cityLayout = (LinearLayout) findViewById(R.id.ll_city);
        subBankLayout = (LinearLayout) findViewById(R.id.ll_sub_bank);
        inputSubBankLayout = (LinearLayout) findViewById(R.id.ll_input_sub_bank);

        provinceText = (TextView) findViewById(R.id.tv_province);
        cityText = (TextView) findViewById(R.id.tv_city);
        subBankText = (TextView) findViewById(R.id.tv_sub_bank);
        subBankInput = (EditText) findViewById(R.id.et_input_sub_bank);

        viewAnimator = (ViewAnimator) findViewById(R.id.viewAnim);
    }

    @Override
    public void initListener() {
        titleBar.getIvBack().setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        provinceLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        subBankLayout.setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle bundle) {
        titleBar.setTitle("选择支行");

        // Finds the deposit screen through the activity manager. If it is not found, provinces
        // stays null and selectedProvince stays -1.
        GetDepositActivity activity = (GetDepositActivity) CusActivityManager.getInstance().findActivity(GetDepositActivity.class);
        if (activity != null) {
            provinces = activity.getProvinces();
            bankCode = activity.getBankCode();
            if (provinces != null) {
                // Preselects the first province, so the city picker can be opened without touching
                // the province row.
                provinceText.setText(provinces.get(0).areaname);
                selectedProvince = 0;
            }
        }

    }

    @Override
    public void onClick(View view) {
        int viewID = view.getId();
        // tv_quit and tv_confirm below belong to the picker dialog, whose views also route their
        // clicks here.
        if (viewID == R.id.iv_back) {
            finish();
        } else if (viewID == R.id.btn_confirm) {
            // Only the final confirm is guarded against rapid repeat taps. The picker rows are not
            // guarded, because each open dismisses and rebuilds the dialog anyway.
            if (NoDoubleClickUtils.isDoubleClick()) {
                return;
            }
            submit();
        } else if (viewID == R.id.ll_province) {
            pickerMode = 0;
            showPicker();
        } else if (viewID == R.id.ll_city) {
            if (selectedProvince < 0) {
                ToastUtil.showToast(context, "请先选择省");
                return;
            }
            pickerMode = 1;
            loadCities();
        } else if (viewID == R.id.ll_sub_bank) {
            if (selectedCity < 0) {
                ToastUtil.showToast(context, "请先选择市");
                return;
            }
            pickerMode = 2;
            loadBranches();
        } else if (viewID == R.id.tv_quit) {
            pickerDialog.dismiss();
        } else if (viewID == R.id.tv_confirm) {
            applyPickerSelection();
        }
    }

    /**
     * Validates province, then city, then branch, stopping at the first empty one with its own
     * message. Whether branches holds items decides if the branch comes from the text box or the
     * picker label. Example: a branch query returned an empty list and the box is blank, so
     * branchQueried is true and the "input branch" message is shown.
     */
    private void submit() {
        String province = provinceText.getText().toString().trim();
        if (StringUtil.isEmpty(province)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_no_sel_province));
            return;
        }

        String city = cityText.getText().toString().trim();
        if (StringUtil.isEmpty(city)) {
            ToastUtil.showToast(context, getString(R.string.jrmf_w_no_sel_city));
            return;
        }

        String subBank = "";
        if (branches == null || branches.size() <= 0) { //没有支行则从输入框获取支行
            subBank = subBankInput.getText().toString().trim();
            if (StringUtil.isEmpty(subBank)) {
                if (branchQueried) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_no_input_branch));
                } else {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_no_sel_branch));
                }
                return;
            }
        } else {    //有支行，则从选择器中获取支行
            subBank = subBankText.getText().toString().trim();
            if (StringUtil.isEmpty(subBank)) {
                ToastUtil.showToast(context, getString(R.string.jrmf_w_no_sel_branch));
                return;
            }
        }

        // If the deposit screen is gone, nothing is written back, but finish still closes this
        // screen.
        GetDepositActivity activity = (GetDepositActivity) CusActivityManager.getInstance().findActivity(GetDepositActivity.class);
        if (activity != null) {
            ProvinceInfo p = provinces.get(selectedProvince);
            CityInfo c = cities.get(selectedCity);

            BankAreaSelection bankSelection = new BankAreaSelection();

            bankSelection.provinceCode = p.areacode;
            bankSelection.provinceName = p.areaname;

            bankSelection.cityCode = c.areacode;
            bankSelection.cityName = c.areaname;

            // Holds the branch name exactly as displayed or typed, not a code.
            bankSelection.subBankType = subBank;

            activity.setBankSelection(bankSelection);
        }

        finish();
    }

    /**
     * 加载市
     */
    private void loadCities() {
        String provinceCode = provinces.get(selectedProvince).areacode;
        // The loading dialog is closed on every exit path of both callbacks below.
        DialogDisplay.getInstance().dialogLoading(this, "加载中...", this);
        HttpManager.getCityList(context, userId, thirdToken, provinceCode, new OkHttpModelCallBack<CityListModel>() {
            @Override
            public void onSuccess(CityListModel response) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (response == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    return;
                }
                if (response.isSuccess()) {
                    // Replaces the list, while selectedCity keeps its old index; fillPickerData
                    // centers the wheel on that index.
                    cities = response.cityList;
                    showPicker();
                } else {
                    ToastUtil.showToast(context, response.respmsg);
                }
            }

            @Override
            public void onFail(String e) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
            }
        });
    }

    /**
     * 加载支行
     */
    private void loadBranches() {
        String provinceCode = provinces.get(selectedProvince).areacode;
        String cityCode = cities.get(selectedCity).areacode;
        DialogDisplay.getInstance().dialogLoading(this, "加载中...", this);
        // Sends the province and city codes from the current selection, plus the bank code taken
        // in initData.
        HttpManager.getBranchList(context, userId, thirdToken, provinceCode, cityCode, bankCode, new OkHttpModelCallBack<BankBranch>() {
            @Override
            public void onSuccess(BankBranch bankBranch) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                if (bankBranch == null) {
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                    return;
                }
                if (bankBranch.isSuccess()) {
                    branchQueried = true;
                    // May be null or empty. In that case showPicker shows no wheel, and
                    // fillPickerData switches to the text box instead.
                    branches = bankBranch.bankArea;
                    showPicker();
                } else {
                    // Unlike the city load, the server's own message is not shown here.
                    ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
                }
            }

            @Override
            public void onFail(String e) {
                DialogDisplay.getInstance().dialogCloseLoading(context);
                ToastUtil.showToast(context, getString(R.string.jrmf_w_net_error_l));
            }
        });
    }

    /**
     * 设置选中项
     */
    private void applyPickerSelection() {
        // The wheel is only ever filled with name strings, so the cast matches what fillPickerData
        // added.
        String selectedText = (String) wheelView.getCenterItem();
        if (selectedText == null)
            return;
        if (pickerMode == 0) {
            provinceText.setText(selectedText);
            if (selectedProvince != wheelView.getCenterIndex()) {
                cityText.setText("");
                selectedCity = -1;
                subBankText.setText("");
                selectedBranch = -1;

                // 切换省后，支行恢复为选择状态
                viewAnimator.setDisplayedChild(0);
            }
            selectedProvince = wheelView.getCenterIndex();
        } else if (pickerMode == 1) {
            // The branch label and branchQueried are reset on every city confirm, even if the same
            // city is picked again. Only a different city also clears the branch list and the
            // typed text.
            cityText.setText(selectedText);
            subBankText.setText("");
            branchQueried = false;
            if (selectedCity != wheelView.getCenterIndex()) {
                selectedBranch = -1;
                // The old city's branch list and typed name do not hold for the new city.
                branches = null;
                subBankInput.setText("");
                // 切换市后，支行恢复为选择状态
                viewAnimator.setDisplayedChild(0);
            }
            selectedCity = wheelView.getCenterIndex();
        } else if (pickerMode == 2) {
            subBankText.setText(selectedText);
            // Stored so that reopening the branch picker centers on this row.
            selectedBranch = wheelView.getCenterIndex();
        }
        // Dismissed only after the selection is applied, because the dialog's wheelView is read
        // above.
        pickerDialog.dismiss();
    }


    /**
     * 显示弹出选择器
     **/
    public void showPicker() {
        // A new dialog and WheelView are built on each open, so rows from an earlier mode never
        // mix in. The wheelView field always points at the newest wheel.
        if (pickerDialog != null) {
            pickerDialog.dismiss();
            pickerDialog = null;
        }

        pickerDialog = new Dialog(this, R.style.Jrmf_w_ActionSheetDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.jrmf_w_dialog_select_sub_bank, null);
        wheelView = (WheelView) view.findViewById(R.id.wheelView);
        wheelView.setLineColor(getResources().getColor(R.color.jrmf_b_title_bar_color));

        View tvQuit = view.findViewById(R.id.tv_quit);
        View tvConfirm = view.findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);
        tvQuit.setOnClickListener(this);

        // Must run before the size check at the bottom, since it fills the wheel. For an empty
        // branch list it switches the view instead.
        fillPickerData();

        // This is the window's own attribute object, so the height and width written to it below
        // are what setAttributes applies.
        WindowManager.LayoutParams params = pickerDialog.getWindow().getAttributes();
        pickerDialog.setContentView(view);

        Window dialogWindow = pickerDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        // The sheet is a fixed 300dp tall and spans the full screen width, anchored to the bottom.
        params.height = ScreenUtil.dp2px(this, 300);
        params.width = ScreenUtil.getScreenWidth(this);
        dialogWindow.setAttributes(dialogWindow.getAttributes());

        // When fillPickerData returned early for an empty city or branch list, the wheel has no
        // rows, so only its toast is seen and no dialog opens.
        if (wheelView.getDataSize() > 0) {
            pickerDialog.show();
        }
    }

    private void fillPickerData() {
        if (pickerMode == 0) {
            for (int i = 0; i < provinces.size(); i++) {
                wheelView.addData(provinces.get(i).areaname);
            }
            // Provinces always loop, whatever their count; cities and branches loop depending on
            // their size.
            wheelView.setCircle(true);
            wheelView.setCenterItem(selectedProvince < 0 ? 0 : selectedProvince);
        } else if (pickerMode == 1) {
            if (cities == null || cities.size() <= 0) {
                ToastUtil.showToast(context, getString(R.string.jrmf_w_no_city));
                return;
            }
            setWheelCircle(cities);
            for (int i = 0; i < cities.size(); i++) {
                wheelView.addData(cities.get(i).areaname);
            }
            wheelView.setCenterItem(selectedCity < 0 ? 0 : selectedCity);
        } else {
            // No branches means free text. The text box pane is shown and the keyboard is raised
            // on it.
            if (branches == null || branches.size() <= 0) {
                ToastUtil.showToast(context, getString(R.string.jrmf_w_no_branch));
                // 如果没有支行，切换为输入支行
                viewAnimator.setDisplayedChild(1);
                KeyboardUtil.popInputMethod(subBankInput);
                return;
            }
            // Switches back to the picker pane in case an earlier empty result had shown the text
            // box.
            viewAnimator.setDisplayedChild(0);
            setWheelCircle(branches);
            for (int i = 0; i < branches.size(); i++) {
                wheelView.addData(branches.get(i).bankname);
            }
            wheelView.setCenterItem(selectedBranch < 0 ? 0 : selectedBranch);
        }

    }

    /**
     * 设置滚轮是否循环
     */
    private void setWheelCircle(List list) {
        // A null or empty list leaves the wheel's loop setting untouched. More than five rows
        // loop: 6 branches wrap around, while 5 stop at the ends.
        if (list != null) {
            if (list.size() > 0) {
                if (list.size() > 5) {
                    wheelView.setCircle(true);
                } else {
                    wheelView.setCircle(false);
                }
            }
        }
    }
}
