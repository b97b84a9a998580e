/*
 * Shows a bottom-sheet wheel picker for a province and then a city, held as a single shared
 * instance that remembers the confirmed indexes between dialogs. A caller shows the province wheel
 * with selectType 0. Once a province is chosen, loadCities fetches that province's cities over
 * HTTP and, on success, reopens the picker with selectType 1. Confirming passes the centred text
 * to the OnSelectSubBank callback. For a city it also pushes both codes and names into an open
 * GetDepositActivity_Quick. Destroy dismisses the dialog and clears the instance, so the next
 * getInstance starts over.
 */
package com.velnetor.walletlib.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.velnetor.tools.fragment.DialogDisplay;
import com.velnetor.tools.http.OkHttpModelCallBack;
import com.velnetor.tools.manager.CusActivityManager;
import com.velnetor.tools.utils.ScreenUtil;
import com.velnetor.tools.utils.ToastUtil;
import com.velnetor.walletlib.R;
import com.velnetor.walletlib.model.BankAreaSelection;
import com.velnetor.walletlib.http.HttpManager;
import com.velnetor.walletlib.http.model.CityInfo;
import com.velnetor.walletlib.http.model.CityListModel;
import com.velnetor.walletlib.http.model.ProvinceInfo;
import com.velnetor.walletlib.ui.GetDepositActivity_Quick;
import com.velnetor.walletlib.widget.WheelView;

import java.util.List;

public class SelectSubBankUtils {

    private Dialog dialog;
    private WheelView wheelView;
    private Activity activity;
    /**
     * -1 means nothing has been confirmed; the constructor sets the province index to 0 when a
     * list is given.
     */
    private int selectedProvinceIndex = -1;
    private int selectedCityIndex = -1;
    /**
     * After creation, getInstance ignores its arguments, so a new activity or province list takes
     * effect only after Destroy.
     */
    private static SelectSubBankUtils instance;

    private List<CityInfo> cities;
    private List<ProvinceInfo> provinces;

    public static synchronized SelectSubBankUtils getInstance(Activity activity, List<ProvinceInfo> provinceList) {
        if (instance == null) {
            instance = new SelectSubBankUtils(activity, provinceList);
        }
        return instance;
    }

    /**
     * 构造函数
     */
    private SelectSubBankUtils(Activity activity, List<ProvinceInfo> provinceList) {
        this.activity = activity;
        this.provinces = provinceList;
        if (provinceList != null)
            selectedProvinceIndex = 0;
    }

    /**
     * Any earlier dialog is dismissed first, so at most one picker from this instance is on
     * screen.
     */
    public void showButtomPop(final int selectType, final OnSelectSubBank onSelectSubBank) {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        /* 创建Dialog并设置样式主题 */
        dialog = new Dialog(activity, R.style.Jrmf_w_ActionSheetDialogStyle);
        final View view = LayoutInflater.from(activity).inflate(R.layout.jrmf_w_dialog_select_sub_bank, null);
        wheelView = (WheelView) view.findViewById(R.id.wheelView);
        wheelView.setLineColor(activity.getResources().getColor(R.color.jrmf_b_title_bar_color));
        final View cancel = view.findViewById(R.id.tv_quit);
        final View confirm = view.findViewById(R.id.tv_confirm);
        populateWheel(selectType);
        // lp is the window's own attributes object, so the 300dp height and full screen width set
        // on it below are what setAttributes applies.
        final WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        /* 将布局设置给Dialog */
        dialog.setContentView(view);
        /* 获取Dialog所在的窗体 */
        Window dialogWindow = dialog.getWindow();
        /* 设置Dialog从窗体底部弹出 */
        dialogWindow.setGravity(Gravity.BOTTOM);
        lp.height = ScreenUtil.dp2px(activity, 300);
        lp.width = ScreenUtil.getScreenWidth(activity);
        /* 将属性设置给窗体 */
        dialogWindow.setAttributes(dialogWindow.getAttributes());
        // If populateWheel added nothing, as when there are no cities, the dialog is built but not
        // shown.
        if (wheelView.getDataSize() > 0)
            dialog.show();//显示对话框

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // confirmSelection runs inside this call and updates the indexes before the city
                // data below is read.
                onSelectSubBank.onClick(confirmSelection(selectType));
                if (selectType == 1) {
                    GetDepositActivity_Quick quickActivity = (GetDepositActivity_Quick) CusActivityManager.getInstance().findActivity(GetDepositActivity_Quick.class);
                    if (quickActivity != null) {
                        // Both indexes come from confirmed choices: the province from the earlier
                        // province wheel, the city from the confirmSelection just run.
                        ProvinceInfo pi = provinces.get(selectedProvinceIndex);
                        CityInfo ci = cities.get(selectedCityIndex);
                        BankAreaSelection bankAreaSelection = new BankAreaSelection();
                        bankAreaSelection.provinceCode = pi.areacode;
                        bankAreaSelection.provinceName = pi.areaname;
                        bankAreaSelection.cityCode = ci.areacode;
                        bankAreaSelection.cityName = ci.areaname;
                        quickActivity.setSelectedArea(bankAreaSelection);
                    }

                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * @param selectType 0 省份 1 城市
     */
    private void populateWheel(int selectType) {
        // The province wheel always wraps around and recentres on the last confirmed province, or
        // on the first one.
        if (selectType == 0) {//省
            for (int i = 0; i < provinces.size(); i++) {
                wheelView.addData(provinces.get(i).areaname);
            }
            wheelView.setCircle(true);
            wheelView.setCenterItem(selectedProvinceIndex < 0 ? 0 : selectedProvinceIndex);
        } else if (selectType == 1) { //市
            // With no cities, show a toast and leave the wheel empty; the empty wheel keeps
            // showButtomPop from showing the dialog.
            if (cities == null || cities.size() <= 0) {
                ToastUtil.showToast(activity, activity.getString(R.string.jrmf_w_no_city));
                return;
            }
            // More than five cities wrap around; five or fewer do not.
            updateCircleMode(cities);
            for (int i = 0; i < cities.size(); i++) {
                wheelView.addData(cities.get(i).areaname);
            }
            wheelView.setCenterItem(selectedCityIndex < 0 ? 0 : selectedCityIndex);
        }

    }

    public void loadCities(String userId, String thirdToken, final OnSelectSubBank onSelectSubBank) {
        // Precondition: provinces is non-null and a province index is set, since the chosen
        // province's areacode is the request parameter.
        String provinceCode = provinces.get(selectedProvinceIndex).areacode;
        // The activity is cast to GetDepositActivity_Quick, so this must be called from that
        // screen.
        DialogDisplay.getInstance().dialogLoading(activity, "加载中...", (GetDepositActivity_Quick) activity);
        HttpManager.getCityList(activity, userId, thirdToken, provinceCode, new OkHttpModelCallBack<CityListModel>() {
            @Override
            public void onSuccess(CityListModel cityModel) {
                DialogDisplay.getInstance().dialogCloseLoading(activity);
                if (cityModel == null) {
                    ToastUtil.showToast(activity, activity.getString(R.string.jrmf_w_net_error_l));
                    return;
                }
                if (cityModel.isSuccess()) {
                    // The loaded list replaces any earlier one; the city index is cleared only
                    // when a different province is confirmed.
                    cities = cityModel.cityList;
                    showButtomPop(1, onSelectSubBank);
                } else {
                    ToastUtil.showToast(activity, cityModel.respmsg);
                }
            }

            @Override
            public void onFail(String errorMsg) {
                DialogDisplay.getInstance().dialogCloseLoading(activity);
                ToastUtil.showToast(activity, activity.getString(R.string.jrmf_w_net_error_l));
            }
        });
    }

    private String confirmSelection(int selectType) {
        // With no centred item, return "" and leave the indexes and the dialog untouched.
        String selectedItem = (String) wheelView.getCenterItem();
        if (selectedItem == null)
            return "";
        if (selectType == 0) {
            // Confirming a different province clears the city choice. For example, moving from
            // index 2 to 5 sets selectedCityIndex to -1, so the next city wheel starts at its
            // first item.
            if (selectedProvinceIndex != wheelView.getCenterIndex()) {
                selectedCityIndex = -1;
            }
            selectedProvinceIndex = wheelView.getCenterIndex();

        } else if (selectType == 1) {
            selectedCityIndex = wheelView.getCenterIndex();

        }
        dialog.dismiss();
        return selectedItem;
    }

    private void updateCircleMode(List list) {
        if (list == null || list.size() <= 0)
            return;
        if (list.size() > 5)
            wheelView.setCircle(true);
        else
            wheelView.setCircle(false);
    }


    public static void Destroy() {
        if (instance != null) {
            instance.reset();
        }
    }

    private void reset() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
        // Clearing the static field lets the next getInstance build a fresh picker from new
        // arguments.
        instance = null;
    }

    public interface OnSelectSubBank {
        void onClick(String result);
    }


}
