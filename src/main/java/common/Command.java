/*
 * Run takes no arguments, so each subclass carries its own data in fields.
 */
package common;

/**
 * Work that the game thread sends to TestHandler, to be run on the main thread.
 */
public abstract class Command {
	public abstract void Run();
}
