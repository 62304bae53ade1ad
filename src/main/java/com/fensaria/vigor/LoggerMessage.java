package com.fensaria.vigor;

/**
 * A message for General.checkLogger, with the exception behind it when there is one.
 */
public class LoggerMessage
{
	public String strMessage;
	public Throwable csException;

	public LoggerMessage(String f_strMessage, Throwable f_csException)
	{
		strMessage = f_strMessage;
		csException = f_csException;
	}

	@Override
	public String toString()
	{
		return (csException == null) ? strMessage : strMessage + "\n" + csException;
	}
}
