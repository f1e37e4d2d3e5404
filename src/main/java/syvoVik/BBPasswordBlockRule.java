/*
 * Eight password block rules whose codes match their suffix digit. valueOf returns null outside
 * 0..7.
 */
package syvoVik;

public enum BBPasswordBlockRule {
	Rule0(0),
	Rule1(1),
	Rule2(2),
	Rule3(3),
	Rule4(4),
	Rule5(5),
	Rule6(6),
	Rule7(7);

	private int val;
	private BBPasswordBlockRule(int v)
	{
		this.val = v;
	}
	public int getValue()
	{
		return this.val;
	}


	public static BBPasswordBlockRule valueOf(int v)
	{
		if(v == 0)
			return Rule0;
		else if(v == 1)
			return Rule1;
		else if(v == 2)
			return Rule2;
		else if(v == 3)
			return Rule3;
		else if(v == 4)
			return Rule4;
		else if(v == 5)
			return Rule5;
		else if(v == 6)
			return Rule6;
		else if(v == 7)
			return Rule7;
		else return null;

	}		

}
