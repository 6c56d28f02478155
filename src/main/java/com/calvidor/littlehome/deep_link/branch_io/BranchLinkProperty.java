/*
 * Plain input holder for createLink; fields default to empty strings or empty collections, and
 * createLink empties metaData while copying it.
 */
package com.calvidor.littlehome.deep_link.branch_io;

import java.util.ArrayList;
import java.util.HashMap;

public class BranchLinkProperty {
    public String identifier="";
    public String channel="";
    public String feature="";
    public String campaign="";
    public String path="";
    public ArrayList<String> tags = new ArrayList<>();
    public HashMap<String,String> metaData = new HashMap<>();
}
