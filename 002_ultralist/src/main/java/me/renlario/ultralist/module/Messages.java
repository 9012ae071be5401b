/*
 * Loads player-facing messages from messages.yml and sends them by numeric ID, where a message's
 * ID is its index in the keys array. createFile copies the bundled default once. The constructor
 * compiles each present key into a SimpleText with a placeholder pattern chosen from the key. The
 * sendMessage overloads look the text up and send nothing when that ID has no message.
 */
package me.renlario.ultralist.module;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

import me.renlario.ultralib.util.Patterns;
import me.renlario.ultralib.util.text.SimpleText;
import me.renlario.ultralist.UltraList;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class Messages {
	
	private static final File FILE = new File(UltraList.dataFolder(),"messages.yml");
	/**
	 * Matches the literal placeholders {sender} and {amount}.
	 */
	private static final Pattern SENDER_AMOUNT_PATTERN = Pattern.compile("\\{(sender|amount)}");
	/**
	 * Order matters: reordering or inserting keys shifts the IDs callers pass to sendMessage.
	 */
	private static final String[] keys = {
		"console-error",
		"no-permission",
		"vanish.yourself.already-vanished",
		"vanish.yourself.vanished",
		"vanish.others.already-vanished",
		"vanish.others.sender-message.vanished",
		"vanish.others.sender-message.global-vanish.one",
		"vanish.others.sender-message.global-vanish.more",
		"vanish.others.target-message",
		"unVanish.yourself.not-vanished",
		"unVanish.yourself.unVanished",
		"unVanish.others.not-vanished",
		"unVanish.others.sender-message.unVanished",
		"unVanish.others.sender-message.global-unVanish",
		"unVanish.others.sender-message.global-unVanish.one",
		"unVanish.others.sender-message.global-unVanish.more",
		"unVanish.others.target-message"
	};
	
	/**
	 * Any exception is ignored, so a failed copy just leaves no file and the constructor then
	 * loads no messages.
	 */
	public static void createFile(UltraList instance) {
		if (!(FILE.exists())) {
			try {
				instance.saveResource("messages.yml",false);
				FILE.createNewFile();
			} catch (Exception e) {}
		}
	}
	
	private final Map<Integer,SimpleText> MESSAGES = new LinkedHashMap<>();
	
	public Messages() {
		if (!FILE.exists()) return;
			YamlConfiguration yamlConfiguration = new YamlConfiguration();
			try {
				yamlConfiguration.load(FILE);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			for (int i = 0 ; i<keys.length ; i++) {
				String key = keys[i];
				// "gl" is tested before "oth" because global keys such as
				// vanish.others.sender-message.global-vanish.one contain both.
				String message = yamlConfiguration.getString(key);
				if (message != null) {
					// global messages use {amount}, messages about others use the target
					MESSAGES.put(i,new SimpleText(
						message,
						key.contains("gl") ? SENDER_AMOUNT_PATTERN : key.contains("oth") ? Patterns.SENDER_TARGET_PATTERN : Patterns.SENDER_PATTERN
					));
				}
			}
	}
	
	public void sendMessage(int i, CommandSender sender) {
		SimpleText message = MESSAGES.get(i);
		if (message != null)
			sender.sendMessage(message.toString(sender));
	}
	
	public void sendMessage(int i, CommandSender sender, String object) {
		SimpleText message = MESSAGES.get(i);
		if (message != null)
			sender.sendMessage(message.toString(sender,object));
	}
	
	/**
	 * Unlike the other overloads, this one sends to the target and passes the sender only by name.
	 */
	public void sendMessage(int i, String senderName, Player target) {
		SimpleText message = MESSAGES.get(i);
		if (message != null)
			target.sendMessage(message.toString(senderName,target));
	}

}
