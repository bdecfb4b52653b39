// Stand-in for the country picker library's Country (a library no registry serves): one country's name, ISO code,
// dial code ("+N") and flag drawable id (0: there is no flag art here).
package com.mukesh.countrypicker.models;

public class Country
{
	private String name;
	private String code;
	private String dialCode;
	private int flag;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getDialCode()
	{
		return dialCode;
	}

	public void setDialCode(String dialCode)
	{
		this.dialCode = dialCode;
	}

	public int getFlag()
	{
		return flag;
	}

	public void setFlag(int flag)
	{
		this.flag = flag;
	}
}
