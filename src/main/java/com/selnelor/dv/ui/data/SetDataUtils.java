/*
 * Fetches the camera's setting menus over HTTP and turns them into SettingItemModel rows, each
 * with its own trailing view. Menu lists come from getprimarymenuitem.cgi, for the current
 * G.dv.Strmode or for System, and option lists come from getsecondmenuitem.cgi.
 * StringParser.getMap2 parses each reply into a map whose "item" and "cur" entries are comma lists
 * matched by index. Values are localized through FileUtils.changeStr for display. Every fetch
 * blocks on the network and returns null on a non-200 reply, so callers run these methods off the
 * UI thread.
 */
package com.selnelor.dv.ui.data;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.biz.G;
import com.selnelor.dv.net.HttpProxy;
import com.selnelor.dv.net.HttpResult;
import com.selnelor.dv.net.StringParser;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.model.SettingItemModel;
import com.selnelor.dv.ui.weight.WeChatSwitchButton;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

public class SetDataUtils {
    /**
     * Lazily created shared instance; the class holds no other state.
     */
    private static SetDataUtils instance;

    public static SetDataUtils getInstance() {
        if (instance==null){
            instance=new SetDataUtils();
        }
        return instance;
    }

    private SetDataUtils(){}

/**
 * Builds rows for the current work mode. Returns null on a non-200 reply or an empty item list.
 */
public ArrayList<SettingItemModel> getModelSetData(Context mContext){
    String url = CameraParmeras.BaseUrl + "getprimarymenuitem.cgi?-workmode="+G.dv.Strmode;
    HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
    if (httpResult.statusCode != 200) {
        return null;
    }else{
        TreeMap<String ,String > tempMap=new TreeMap<String, String>();
        StringParser.getMap2(httpResult.content, tempMap);
        Log.d("451212", "getModelSetData:  -----------------  " + httpResult.content);
        String itemName="";
        String currentValue="";
        if (!tempMap.get("item").equals("")){
            itemName=tempMap.get("item");
        }

        if (!tempMap.get("cur").equals("")){
            currentValue =tempMap.get("cur");
        }

        if (!itemName.equals("")){
            String[] item=itemName.split(",");
            // The limit of -1 keeps trailing empty values, so value stays aligned with item. For
            // example, "a,," splits into three entries rather than one.
            String[] value=currentValue.split(",", -1);
            return getItem(item, value, mContext);
        }
    }

    return  null;
}

    /**
     * Every row has type 2, showing its value as text, and its index as id. item[i] fills both the
     * name field and the command field, and outValue[i] is the localized text. value must have at
     * least as many entries as item.
     */
    public ArrayList<SettingItemModel> getItem(String[] item,String[] value, Context mContext){
        ArrayList<SettingItemModel> list=new ArrayList<SettingItemModel>();
        String[] outValue=new String[value.length];
        for (int i=0;i<value.length;i++){
            String itemOutValue=value[i];
            outValue[i]=FileUtils.getInstance().changeStr(itemOutValue, Locale.getDefault().getLanguage());
        }
        for (int i=0;i<item.length;i++){
           TextView textView=creatTextView(mContext);
            textView.setText(outValue[i]);
            list.add(new SettingItemModel(2,i,item[i],value[i],item[i],outValue[i],textView));
        }
        return list;
    }

    /**
     * Wrap-content white label with 16sp text, used as a row's trailing view.
     */
    public TextView creatTextView(Context mContext){
        TextView textView=new TextView(mContext);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(params);
        textView.setTextColor(mContext.getResources().getColor(R.color.white));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return  textView;
    }

    /**
     * Same flow as getModelSetData, but for the System menu, with row kinds chosen by getItem2.
     */
    public ArrayList<SettingItemModel> getDeviceSetData(Context mContext){
        String url = CameraParmeras.BaseUrl + "getprimarymenuitem.cgi?-workmode=System";
        HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
        if (httpResult.statusCode != 200) {
            return null;
        }else{
            TreeMap<String ,String > tempMap=new TreeMap<String, String>();
            StringParser.getMap2(httpResult.content, tempMap);
            Log.d("85423", "getDeviceSetData:  -----------------  " + tempMap.toString());
            String itemName="";
            String currentValue="";
            if (!tempMap.get("item").equals("")){
                itemName=tempMap.get("item");
            }

            if (!tempMap.get("cur").equals("")){
                currentValue =tempMap.get("cur");
                // The extra entry stops the default split below from dropping real trailing empty
                // values. For example, "ON,," becomes "ON,,,test", which splits into four entries
                // and keeps both empty slots.
                currentValue=currentValue+",test";
            }

            if (!itemName.equals("")){
                String[] item=itemName.split(",");
                String[] value=currentValue.split(",");
                return getItem2(item, value, mContext);
            }
        }

        return  null;
    }

    /**
     * Chooses each row's kind. AV Out and Auto Dormant always show text (type 2). Time Set is a
     * switch (type 3) whose state is read locally. For the rest, a non-empty value other than ON
     * or OFF is text, ON or OFF is a switch, and an empty value is an action row (type 1) with no
     * view, which SetDataUIUtils.setDeviceData later dispatches.
     */
    public ArrayList<SettingItemModel> getItem2(String[] item, String[] value, Context mContext){
        ArrayList<SettingItemModel> list=new ArrayList<SettingItemModel>();
        String[] outValue=new String[value.length];
        for (int i=0;i<value.length;i++){
            String itemOutValue=value[i];
            outValue[i]=FileUtils.getInstance().changeStr(itemOutValue, Locale.getDefault().getLanguage());
        }
        for (int i=0;i<item.length;i++){
            if (item[i].equals("AV Out")|item[i].equals("Auto Dormant")){
                TextView textView=creatTextView(mContext);
                textView.setText(outValue[i]);
                list.add(new SettingItemModel(2,i,item[i],value[i],item[i],outValue[i],textView));
            }else if (item[i].equals("Time Set")){
                // The Time Set switch reflects a flag stored on the phone, not the camera's reply,
                // and its value slot is set to ON or OFF to match.
                boolean b= SPUtils.getInstance().getData(mContext);
                String state;
                if (b){
                    state="ON";
                }else {
                    state="OFF";
                }
                WeChatSwitchButton weChatSwitchButton=createSwitch(mContext,b);
                list.add(new SettingItemModel(3,i,item[i],state,item[i],outValue[i],weChatSwitchButton));
            }else {
                if (!value[i].equals("")&&!value[i].equals("ON")&&!value[i].equals("OFF")&& value[i]!=null){
                    TextView textView=creatTextView(mContext);
                    textView.setText(outValue[i]);
                    Log.d("85423", "getItem2:  ----------2-----  "+item[i]+"    "+value[i]);
                    list.add(new SettingItemModel(2,i,item[i],value[i],item[i],outValue[i],textView));
                }else if(value[i].equals("ON")||value[i].equals("OFF")){
                    WeChatSwitchButton weChatSwitchButton=createSwitch(mContext,value[i].equals("ON"));
                    Log.d("85423", "getItem2:  --------3-------  "+item[i]+"    "+value[i]);
                    list.add(new SettingItemModel(3,i,item[i],value[i],item[i],outValue[i],weChatSwitchButton));
                }else if(value[i].equals("") || value[i] == null){
                    Log.d("85423", "getItem2:  -------1--------  "+item[i]+"    "+value[i]);
                    list.add(new SettingItemModel(1,i,item[i],value[i],item[i],outValue[i],null));
                }
            }
        }
        return list;
    }

    /**
     * Switch preset to IsSelect. It is not clickable, so it does not handle taps itself; changes
     * are sent through SetDataUIUtils.setDeviceSwtichData.
     */
    public WeChatSwitchButton createSwitch(Context mContext, boolean IsSelect){
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WeChatSwitchButton switchButton=new WeChatSwitchButton(mContext,IsSelect);
        switchButton.setLayoutParams(params);
        switchButton.setClickable(false);
        switchButton.setPadding(5,5,5,5);
        return switchButton;
    }

    /**
     * Lists the allowed values of one work-mode setting. A name that contains a space is passed
     * through Uri.encode before it goes into the query, so "AV Out" is sent as "AV%20Out". Returns
     * null on a non-200 reply or an empty list.
     */
    public String[] getModelSupportParms(String ItemName){
        String[] ss = null;
        String s;
        if (ItemName.contains(" ")) {
            s = Uri.encode(ItemName, "UTF-8");
        } else {
            s = ItemName;
        }
        String url =CameraParmeras.BaseUrl+"getsecondmenuitem.cgi?-workmode="+G.dv.Strmode+"&-name="+s;
        Log.d("45646465", "getSupportParms:  ---------020-----  "+url);
        HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
        if (httpResult.statusCode == 200) {
            Log.d("45646465", "getSupportParms:  -------11-------  "+httpResult.content);
            TreeMap<String ,String> tempMap=new TreeMap<String, String>();
            StringParser.getMap2(httpResult.content, tempMap);
            Log.d("45646465", "getSupportParms:  ------22--------  "+tempMap.toString());
            if (!tempMap.get("item").equals("")){
                ss=tempMap.get("item").split(",");
            }
        }
        return ss;
    }

    /**
     * Same query for a System setting. SetDataUIUtils.setDeviceData calls it for type 2 rows and
     * shows a list only when the result is not null.
     */
    public String[] getDeviceSupportParms(String ItemName){
        String[] ss = null;
        String s;
        if (ItemName.contains(" ")) {
            s = Uri.encode(ItemName, "UTF-8");
        } else {
            s = ItemName;
        }
        String url =CameraParmeras.BaseUrl+"getsecondmenuitem.cgi?-workmode=System&-name="+s;
        Log.d("45646465", "getSupportParms:  ---------020-----  "+url);
        HttpResult httpResult = HttpProxy.doHttpGetForContent(url);
        if (httpResult.statusCode == 200) {
            Log.d("45646465", "getSupportParms:  -------11-------  "+httpResult.content);
            TreeMap<String ,String> tempMap=new TreeMap<String, String>();
            StringParser.getMap2(httpResult.content, tempMap);
            Log.d("45646465", "getSupportParms:  ------22--------  "+tempMap.toString());
            if (!tempMap.get("item").equals("")){
               ss=tempMap.get("item").split(",");
            }
        }
        return ss;
    }

}
