/*
 * Models a selectable tag node that holds a list of tag ids and an optional one-level list of
 * child nodes. It flattens whichever of the node and its direct children are selected into a list
 * of ids or names for a search.
 */
package com.calvidor.littlehome.search.model;

import java.util.ArrayList;

public class TagInfo {
    public int id;
    public String name = "";
    public ArrayList<Integer> tag_ids = new ArrayList<>();
    public ArrayList<TagInfo> sub_list = new ArrayList<>();

    public boolean clicked = false;
    public boolean selected = false;

    public TagInfo(int id, String name, ArrayList<Integer> tag_ids, ArrayList<TagInfo> sub_list, boolean selected, boolean clicked){
        this.id = id;
        this.name = name;
        this.tag_ids = tag_ids;
        this.sub_list = sub_list;
        this.selected = selected;
        this.clicked = clicked;
    }

    /**
     * Gathers the node's own ids when it is selected, then the ids of each selected direct child.
     * Grandchildren are not visited and duplicates are kept, so a selected parent [1,2] with a
     * selected child [3] gives [1,2,3].
     */
    public ArrayList<Integer> getSelectedTagIds(){
        ArrayList<Integer> arr = new ArrayList<>();
        if(selected && tag_ids!=null) {
            for (Integer tag_id : tag_ids) {
                arr.add(tag_id);
            }
        }
        if(sub_list!=null) {
            for (TagInfo tagInfo : sub_list) {
                if (tagInfo.selected) {
                    for (Integer tag_id : tagInfo.tag_ids) {
                        arr.add(tag_id);
                    }
                }
            }
        }

        return arr;
    }

    public ArrayList<String> getSelectedTagNameArray(){
        ArrayList<String> arr = new ArrayList<>();
        if(selected){
            arr.add(name);
        }
        if(sub_list!=null){
            for(TagInfo tagInfo : sub_list){
                if(tagInfo.selected){
                    arr.add(tagInfo.name);
                }
            }
        }

        return arr;
    }
}
