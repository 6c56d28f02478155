/*
 * Persists the images already chosen for the picker as one JSON array in private SharedPreferences
 * under a single key. PickerModule writes or clears that list before opening the gallery, and
 * CustomZhihuImagePickerActivity reads it back as Item objects to preselect them. One lazily
 * created instance is shared by all callers.
 */
package com.calvidor.littlehome.picker;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qingmei2.rximagepicker_extension.entity.Item;
import com.calvidor.littlehome.App;
import com.calvidor.littlehome.helper.UriSerializer;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SelectedImagesStorage {
    private static SelectedImagesStorage mInstance;
    /**
     * Opened when the single instance is built, using the application context from App.
     */
    public SharedPreferences prefs = App.getAppContext().getSharedPreferences("com.calvidor.littlehome", Context.MODE_PRIVATE);
    private static final String imagesKey = "LITTLEHOME_IMAGES_KEY";
    Gson gson = new Gson();

    private SelectedImagesStorage(){ }

    public static SelectedImagesStorage getInstance(){
        if(mInstance == null)
        {
            mInstance = new SelectedImagesStorage();
        }
        return mInstance;
    }

    /**
     * The whole list is serialised and replaces any earlier one; commit writes synchronously
     * before returning.
     */
    public void setSelectedItemJsons(ArrayList<JsonObject> jsonObjects) {
        SelectedImagesStorage appPreference = SelectedImagesStorage.getInstance();
        SharedPreferences.Editor appData = appPreference.prefs.edit();
        appData.putString(imagesKey, gson.toJson(jsonObjects));
        appData.commit();
    }

    public ArrayList<Item> getSelectedItems() {
        SelectedImagesStorage appPreference = SelectedImagesStorage.getInstance();

        String imagesJson = appPreference.prefs.getString(imagesKey, "");

        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<JsonObject>>(){}.getType();
        // If parsing yields null, null is returned instead of an empty list, so callers such as
        // displayPickerView must check for it.
        ArrayList<JsonObject> jsonItems = gson.fromJson(imagesJson, listType);

        ArrayList<Item> items = new ArrayList<>();
        if(jsonItems == null) {
            return null;
        }

        for(int i=0; i<jsonItems.size(); i++) {
            JsonObject eachItemJson = jsonItems.get(i);
            Log.d("PICKER_JSON", eachItemJson.toString());

            // Each object is mapped onto Item by Gson field names, with UriSerializer registered
            // for Uri-typed fields.
            Gson tempGson = new GsonBuilder()
                    .registerTypeAdapter(Uri.class, new UriSerializer())
                    .create();
            Item item = tempGson.fromJson(eachItemJson, Item.class);
            items.add(item);
        }

        return items;
    }

    /**
     * Removes the key entirely, so a later getSelectedItems finds no stored list.
     */
    public void clearSelectedItemJsons() {
        SelectedImagesStorage appPreference = SelectedImagesStorage.getInstance();
        SharedPreferences.Editor appData = appPreference.prefs.edit();
        appData.remove(imagesKey);
        appData.commit();
    }
}
