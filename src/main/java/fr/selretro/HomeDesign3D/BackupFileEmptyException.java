/*
 * A checked exception that carries no message, cause or state of its own.
 */
package fr.selretro.HomeDesign3D;

public class BackupFileEmptyException extends Exception {
	private static final long serialVersionUID = 1L;
}
