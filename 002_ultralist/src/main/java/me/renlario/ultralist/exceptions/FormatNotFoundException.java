/*
 * Checked exception thrown when a format file's format list is empty.
 */
package me.renlario.ultralist.exceptions;

public class FormatNotFoundException extends Exception {

  public FormatNotFoundException(String fileName) {
    super("The format couldn't be found in " + fileName + '.');
  }

}
