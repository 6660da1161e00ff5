/*
 * Translates English UI labels using an XML language file stored in a fixed external-storage
 * folder and named after CameraParmeras.VersionNo. getLanguageXml checks for that file and, when
 * it is missing and write permission is granted, calls ConnectDevice to connect. getReplaceValue
 * does the lookup and falls back to the input text, while replaceItemName and replaceItemName1
 * apply it in place to each entry of a settings list or a mode list. Each lookup parses the whole
 * file again, so translating a list of n names parses it n times.
 */
package com.selnelor.dv.ui.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.selnelor.dv.live.mode.NewAppModelItem;
import com.selnelor.dv.ui.config.CameraParmeras;
import com.selnelor.dv.ui.data.connect.ConnectDevice;
import com.selnelor.dv.ui.model.SettingItemModel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class FileUtils {
    private static FileUtils instance;

    /**
     * Created lazily on first call; the private constructor keeps this the only way to get an
     * instance.
     */
    public static FileUtils getInstance() {
        if (instance == null)
            instance = new FileUtils();
        return instance;
    }

    private FileUtils() {

    }

    /**
     * 获取语言的XML文件
     *
     * @param mContext
     */
    public void getLanguageXml(Context mContext) {

        String path = "/storage/emulated/0/ActionCam/";
        String filename = CameraParmeras.VersionNo + ".txt";

        File f = new File(path, filename);
        //检测如果文件目录不存在，尝试重新获取文件，如果没有赋予权限以后 直接退出。
        if (!f.exists()) {
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(mContext, "你还没有给予文件写读权限", Toast.LENGTH_SHORT).show();
                return;
            } else {
                ConnectDevice.getInstance().connect(mContext);
            }
        }
    }

    /**
     * 更换设置界面的Item名字
     *
     * @param settingItemModels list
     * @param syslanguage       语言
     */
    public void replaceItemName(ArrayList<SettingItemModel> settingItemModels, String syslanguage) {

        Log.d("65232", "replaceItemName: -----------------------   " + syslanguage);
        // Updates the list in place; names with no translation keep their original text.
        for (int i = 0; i < settingItemModels.size(); i++) {

            String itemName = settingItemModels.get(i).getItemName();
            String value = getReplaceValue(itemName, syslanguage);
            settingItemModels.get(i).setItemName(value);

        }
    }


    /**
     * 更换设置界面的Item名字
     *
     * @param newAppModelItems list
     * @param syslanguage      语言
     */
    public void replaceItemName1(ArrayList<NewAppModelItem> newAppModelItems, String syslanguage) {

        Log.d("65232", "replaceItemName: -----------------------   " + syslanguage);
        // Same in-place pass as replaceItemName, applied to mode names instead of item names.
        for (int i = 0; i < newAppModelItems.size(); i++) {

            String itemName = newAppModelItems.get(i).getModelName();
            String value = getReplaceValue(itemName, syslanguage);
            newAppModelItems.get(i).setModelName(value);

        }
    }

    public String changeStr(String v, String syslanguage) {

        return getReplaceValue(v, syslanguage);
    }

    /**
     * @param v              原来的值
     * @param sysytemLangage 语言
     * @return 新的值
     */
    public String getReplaceValue(String v, String sysytemLangage) {

        Log.d("86546546", "getReplaceValue:  ---------------   传值  " + v);

        String value = v;

        String path = "/storage/emulated/0/ActionCam/";
        String filename = CameraParmeras.VersionNo + ".txt";

        // The path already ends with a slash, so plain concatenation forms the full file name.
        File f = new File(path + filename);
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc;
        try {
            doc = factory.newDocumentBuilder()
                    .parse(f);
            // Each lanstr element is one translation entry, whose attributes are keyed by language
            // code.
            NodeList languageList = doc.getElementsByTagName("lanstr");

            for (int i = 0; i < languageList.getLength(); i++) {


                Node languageItemNode = languageList.item(i);
                NamedNodeMap attributes = languageItemNode.getAttributes();
                for (int j = 0; j < attributes.getLength(); j++) {


                    // Matches the entry whose en attribute equals the input text; a null input
                    // never matches, so it comes back unchanged.
                    if ((attributes.item(j).getNodeName().equals("en")) && (attributes.item(j).getNodeValue().equals(v))) {
                        Log.d("86546546", "getReplaceValue:  ----------2222222--------   进来了");

                        // Scans the same entry again for the requested language, e.g.
                        // en="Resolution" fr="Résolution" with language "fr" returns "Résolution".
                        // Asking for "en" returns the input itself. If the entry lacks that
                        // language, the search moves on to later entries.
                        for (int k = 0; k < attributes.getLength(); k++) {

                            if (attributes.item(k).getNodeName().equals(sysytemLangage)) {

                                Log.d("86546546", "getReplaceValue:  ----------3333333--------   进来了");

                                String replaceStr = attributes.item(k).getNodeValue();
                                Log.d("86546546", "getReplaceValue:  ------找到了--------    " + replaceStr);
                                // The first matching entry in document order wins; any later
                                // duplicates are ignored.
                                return replaceStr;

                            }
                        }

                    }
                }


            }
        } catch (ParserConfigurationException e) {
            Log.d("852412221", "getReplaceValue:  ----------ParserConfigurationException-------------       " + e);

            e.printStackTrace();
        } catch (SAXException e) {

            Log.d("852412221", "getReplaceValue:  ----------SAXException-------------       " + e);
            e.printStackTrace();
        } catch (IOException e) {
            Log.d("852412221", "getReplaceValue:  ----------IOException-------------       " + e);
            e.printStackTrace();
        }

        // Reached on any failure or when no entry matches, returning the text as passed in.
        return value;
    }
}
