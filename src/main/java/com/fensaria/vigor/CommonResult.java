package com.fensaria.vigor;

/**
 * An out parameter: the result, or the error code and message of a call that failed.
 */
public class CommonResult<T>
{
	public T tResult = null;
	public String ErrorCode = "";
	public String ErrorMessage = "";
}
