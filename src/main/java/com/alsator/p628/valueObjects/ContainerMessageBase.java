package com.alsator.p628.valueObjects;

import com.alsator.p628.commands.ICommand;

/**
 * Subclasses supply the phone and mail of whichever contact they hold. Both may be null when none
 * is held.
 */
public abstract class ContainerMessageBase extends ContainerBase {

	private ICommand _mailCommand;

	/**
	 * @return the mailCommand
	 */
	public ICommand getMailCommand() {
		return _mailCommand;
	}

	/**
	 * @param mailCommand
	 *            the mailCommand to set
	 */
	public void setMailCommand(ICommand mailCommand) {
		_mailCommand = mailCommand;
	}

	private ICommand _callCommand;

	/**
	 * @return the callCommand
	 */
	public ICommand getCallCommand() {
		return _callCommand;
	}

	/**
	 * @param callCommand
	 *            the callCommand to set
	 */
	public void setCallCommand(ICommand callCommand) {
		_callCommand = callCommand;
	}

	public abstract String getPhone();

	public abstract String getMail();

}
