/*
 * Checked exception thrown when a format file's opencommand section has no name.
 */
package me.renlario.ultralist.exceptions;

public class OpenCommandNotFoundException extends Exception {

  public OpenCommandNotFoundException(String fileName) {
    super("Couldn't find the open command in " + fileName + '.');
  }

}
