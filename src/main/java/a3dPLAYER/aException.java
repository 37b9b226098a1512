/*
 * An unchecked exception that also prints its message with a prefix to standard output as soon as
 * it is constructed.
 */
package a3dPLAYER;

public class aException
  extends RuntimeException
   {
	/**
	 * The message is printed even when the exception is later caught.
	 */
	public aException(String s)
	   {
		super(s);
		System.out.println(deman("") + s);
	}

	// XOR-decodes an embedded string
	private static String deman(String data)
	   {
		char ca[] = data.toCharArray();
		int max = ca.length;
		for ( int i = 0; i < max; i++ )
			{
				int k;
				switch (i % 5)
					{
					case 0 :
						k = 36;
						break;
					case 1 :
						k = 68;
						break;
					case 2 :
						k = 78;
						break;
					case 3 :
						k = 62;
						break;
					default :
						k = 116;
						break;
				}
				int j = i;
				ca[j] = (char) (ca[j] ^ k);
		}
		return new String(ca);
	}
}
