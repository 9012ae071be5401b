/*
 * Loads one list's YAML file into compiled conditions, texts and Java strings, which the rest of
 * the module reads through package-private getters. The constructor does all the work in a fixed
 * order: list condition, empty text, separator, vanish condition, order managers, then either one
 * display-name condition or a prioritised set of name managers. An absent option leaves its field
 * null, so callers must null-check every getter. A plain-text option beats its "(java)" variant,
 * and only one of each pair is ever set.
 */
package me.renlario.ultralist.module;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import me.renlario.ultralib.java.condition.CompiledCondition;
import me.renlario.ultralib.java.string.CompiledString;
import me.renlario.ultralib.util.ConfigurationScanner;
import me.renlario.ultralib.util.Patterns;
import me.renlario.ultralib.util.SortedList;
import me.renlario.ultralib.util.text.SimpleText;
import me.renlario.ultralist.UltraList;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

public class ListConfig {
	
	/**
	 * Holds one name-manager entry: the condition under which it applies and at most one way of
	 * producing the name. That is a plain new name, a compiled Java new name, or, only when
	 * neither is given, a display-name condition. Any of the four can be null.
	 */
	static class NameManager {
		
		private final CompiledCondition CONDITION;
		private final CompiledCondition DISPLAY_NAME;
		private final SimpleText NEW_NAME;
		private final CompiledString JAVA_NEW_NAME;
		
		private NameManager(CompiledCondition condition, SimpleText newName, CompiledString java_newName, CompiledCondition displayName) {
			CONDITION = condition;
			NEW_NAME = newName;
			JAVA_NEW_NAME = java_newName;
			DISPLAY_NAME = displayName;
		}
		
		CompiledCondition getCondition() {
			return CONDITION;
		}
		
		SimpleText getNewName() {
			return NEW_NAME;
		}
		
		CompiledString getJavaNewName() {
			return JAVA_NEW_NAME;
		}
		
		CompiledCondition getDisplayNameCondition() {
			return DISPLAY_NAME;
		}
		
	}
	
	/**
	 * Top-level option names given to the scanner; the constructor reads options by these exact
	 * lowercase names.
	 */
	private static final String[] keys = {
		"condition",
		"requirement",
		"empty",
		"empty(java)",
		"separator",
		"separator(java)",
		"appearonvanish",
		"displayname",
		"ordermanager",
		"namemanager"
	};
	
	private static final String[] orderManagerKeys = {
		"priority",
		"condition",
		"requirement"
	};
	
	private static final String[] nameManagerKeys = {
		"priority",
		"condition",
		"requirement",
		"newname",
		"newname(java)",
		"displayname"
	};
	
	/**
	 * AMOUNT_ID is the list ID with "_amount" appended, so a list "staff" also has the ID
	 * "staff_amount".
	 */
	private final String ID, AMOUNT_ID;
	
	private CompiledCondition CONDITION;
	private CompiledCondition APPEAR_ON_VANISH;
	private CompiledCondition DISPLAY_NAME;
	private SimpleText EMPTY;
	private SimpleText SEPARATOR;
	private CompiledString JAVA_EMPTY;
	private CompiledString JAVA_SEPARATOR;
	private Set<CompiledCondition> ORDER_CONDITIONS;
	private Set<NameManager> NAME_MANAGERS;
	
	/**
	 * The three factories differ only in compiler and parameter list: conditions and full strings
	 * take both sender and player, while simple strings, used for the empty and separator texts,
	 * take only the player.
	 */
	private static CompiledCondition newCondition(String sourceCode) {
		return new CompiledCondition("Player sender,Player player",UltraList.getConditionManager(),Java.newStringCompiler(sourceCode), FormatConfig.PlaceholderParser.class);
	}
	
	private static CompiledString newSimpleString(String sourceCode) {
		return new CompiledString("Player player",UltraList.getStringManager(),Java.newSimpleStringCompiler(sourceCode), FormatConfig.PlaceholderParser.class);
	}

	private static CompiledString newString(String sourceCode) {
		return new CompiledString("Player sender,Player player",UltraList.getStringManager(),Java.newStringCompiler(sourceCode), FormatConfig.PlaceholderParser.class);
	}
	
	@SuppressWarnings("deprecation")
	public ListConfig(String ID, File file) throws Exception {
				
		YamlConfiguration yamlConfiguration = new YamlConfiguration();
		yamlConfiguration.load(file);
		
		this.ID = ID;
		this.AMOUNT_ID = ID+"_amount";
		
		ConfigurationScanner scanner = new ConfigurationScanner(yamlConfiguration,keys,false);
		
		// A null result leaves CONDITION null and compiles nothing.
		String condition = UltraList.getCondition(scanner);
		
		if (condition != null) {
			this.CONDITION = newCondition(condition);
		}
		
		// Plain "empty" wins: "empty(java)" is only read when it is missing, so at most one of
		// EMPTY and JAVA_EMPTY is set, and with neither both stay null; the separator follows the
		// same rule.
		String empty = scanner.getString("empty");
		if (empty == null) {
			String java_empty = scanner.getString("empty(java)");
			if (java_empty != null)
				this.JAVA_EMPTY = newSimpleString(java_empty);
		} else
			this.EMPTY = new SimpleText(empty, Patterns.SENDER_PATTERN);
		
		String separator = scanner.getString("separator");
		if (separator == null) {
			String java_separator = scanner.getString("separator(java)");
			if (java_separator != null)
				this.JAVA_SEPARATOR = newSimpleString(java_separator);
		} else
			this.SEPARATOR = new SimpleText(separator, Patterns.SENDER_PATTERN);
		
		String appearOnVanish = scanner.getString("appearonvanish");
		if (appearOnVanish != null)
			this.APPEAR_ON_VANISH = newCondition(appearOnVanish);
		
		// Each sub-section of ordermanager becomes one entry stored under its priority; keys that
		// are not sections are skipped, and a section without a condition stores null.
		SortedList<CompiledCondition> orderConditions = new SortedList<>();
		ConfigurationSection orderManager = scanner.getConfigurationSection("ordermanager");
		if (orderManager != null) {
			Set<String> keys = orderManager.getKeys(false);
			for (String key : keys) {
				ConfigurationSection manager = orderManager.getConfigurationSection(key);
				if (manager != null) {
					ConfigurationScanner managerScanner = new ConfigurationScanner(manager,orderManagerKeys,true);
					// The local condition variable is reused here; the list's own CONDITION was
					// already compiled from it above.
					orderConditions.put(
						(condition = UltraList.getCondition(managerScanner)) == null ? null : newCondition(condition),
						managerScanner.getInt("priority")
					);
				}
			}
			// a manager without a condition ends the ordered chain
			for (CompiledCondition value : orderConditions.getSortedValues()) {
				// For a sorted sequence A, null, B only A is kept; if the first value is null the
				// field stays null rather than holding an empty set.
				if (value == null) break;
				if (ORDER_CONDITIONS == null) ORDER_CONDITIONS = new LinkedHashSet<>();
				ORDER_CONDITIONS.add(value);
			}
		}
		
		// A top-level displayname returns early, so namemanager is never read when both are
		// present and NAME_MANAGERS stays null.
		String displayName = scanner.getString("displayname");
		if (displayName != null) {
			this.DISPLAY_NAME = Java.newSimpleCondition(displayName);
			return;
		}
		
		SortedList<NameManager> nameManagers = new SortedList<>();
		ConfigurationSection nameManager = scanner.getConfigurationSection("namemanager");
		if (nameManager != null) {
			Set<String> keys = nameManager.getKeys(false);
			for (String key : keys) {
				ConfigurationSection manager = nameManager.getConfigurationSection(key);
				if (manager != null) {
					ConfigurationScanner managerScanner = new ConfigurationScanner(manager,nameManagerKeys,true);
					SimpleText NEW_NAME = null;
					CompiledString JAVA_NEW_NAME = null;
					CompiledCondition DISPLAY_NAME = null;
					String newName = managerScanner.getString("newname");
					if (newName == null) {
						String java_newName = managerScanner.getString("newname(java)");
						if (java_newName != null)
							JAVA_NEW_NAME = newString(java_newName);
					} else
						NEW_NAME = new SimpleText(newName, Patterns.SENDER_PLAYER_PATTERN);
					// The display-name condition is read only when the entry gives no new name, so
					// one entry never carries both.
					if (NEW_NAME == null && JAVA_NEW_NAME == null) {
						displayName = managerScanner.getString("displayname");
						if (displayName != null)
							DISPLAY_NAME = newCondition(displayName);
					}
					// Every section produces a NameManager, even one with no condition and no name
					// settings.
					nameManagers.put(
						new NameManager(
							(condition = UltraList.getCondition(managerScanner)) == null ? null : newCondition(condition),
							NEW_NAME,
							JAVA_NEW_NAME,
							DISPLAY_NAME
						),
						managerScanner.getInt("priority")
					);
				}
			}
			// The LinkedHashSet keeps the sorted order; the field stays null if nothing is added.
			for (NameManager manager : nameManagers.getSortedValues()) {
				if (manager == null) break;
				if (NAME_MANAGERS == null) NAME_MANAGERS = new LinkedHashSet<>();
				NAME_MANAGERS.add(manager);
			}
		}
		
	}
	
	public String getID() {
		return ID;
	}
	
	public String getAmountID() {
		return AMOUNT_ID;
	}
	
	CompiledCondition getCondition() {
		return CONDITION;
	}
	
	SimpleText getEmpty() {
		return EMPTY;
	}
	
	CompiledString getJavaEmpty() {
		return JAVA_EMPTY;
	}
	
	SimpleText getSeparator() {
		return SEPARATOR;
	}
	
	CompiledString getJavaSeparator() {
		return JAVA_SEPARATOR;
	}
	
	CompiledCondition getAppearOnVanishCondition() {
		return APPEAR_ON_VANISH;
	}
	
	CompiledCondition getDisplayNameCondition() {
		return DISPLAY_NAME;
	}
	
	/**
	 * Null, not an empty set, when no ordered condition was kept.
	 */
	Set<CompiledCondition> getOrderConditions() {
		return ORDER_CONDITIONS;
	}
	
	Set<NameManager> getNameManagers() {
		return NAME_MANAGERS;
	}

}
