package me.renlario.ultralist.module;

import me.renlario.ultralib.java.StringCompiler;
import me.renlario.ultralib.util.Strings;
import me.renlario.ultralist.UltraList;

/**
 * Hands each plugin placeholder to onPlaceholderDetect, then returns the parser call its ID needs:
 * the sender, a list or a list's amount.
 */
public abstract class ListCompiler extends StringCompiler{
    
    public ListCompiler(String sourceCode){
        super(sourceCode);
    }
    
    public abstract void onPlaceholderDetect(String pluginSource);
    
    @Override
    public String onPluginPlaceholderFind(String pluginSource){
        onPlaceholderDetect(pluginSource);
        String ID = Strings.substring(pluginSource, 1, 1);
        if(ID.equals("sender"))
        return "PluginPlaceholder(";
        // The pattern matches only list IDs and amount IDs besides the sender.
        return UltraList.getListConfig(ID) != null ? "ListPlaceholder(" : "AmountPlaceholder(";
    }
}
