package me.renlario.ultralist.module;

import me.renlario.ultralib.java.StringCompiler;
import me.renlario.ultralib.java.condition.CompiledCondition;
import me.renlario.ultralib.util.Patterns;
import me.renlario.ultralist.UltraList;

public class Java {

  /**
   * Every plugin placeholder matched here resolves to the sender.
   */
  static StringCompiler newSimpleStringCompiler(String sourceCode) {
    return new StringCompiler(sourceCode) {
      public String onPluginPlaceholderFind(String placeholder) {
        return "PluginPlaceholder(";
      }
    }.setPlaceholderAPIEnabled(true).setPluginPlaceholdersPattern(Patterns.SENDER_PATTERN);
  }

  static StringCompiler newStringCompiler(String sourceCode) {
    return new StringCompiler(sourceCode) {
      public String onPluginPlaceholderFind(String placeholder) {
        // The placeholder is the whole match, e.g. {sender}: a name starting with 's' resolves to
        // the sender and all others to the parser's current player.
        return placeholder.charAt(1) == 's' ? "PluginPlaceholder(" : "PlayerPlaceholder(";
      }
    }.setPlaceholderAPIEnabled(true).setPluginPlaceholdersPattern(Patterns.SENDER_PLAYER_PATTERN);
  }

  /**
   * Used for the file-wide condition, which is checked only against the sender.
   */
  static CompiledCondition newSimpleCondition(String sourceCode) {
    return new CompiledCondition("Player sender", UltraList.getConditionManager(), newSimpleStringCompiler(sourceCode), FormatConfig.PlaceholderParser.class);
  }

}
