/*
 * Builds 36-character random hex ids in the 8-4-4-4-12 dashed layout.
 */
package gov.va.med.imaging.awiv.business;

/**
 * Random ids for the client, where java.util.UUID is not available.
 */
public class UUID
{
	private static final char[] HEX = "0123456789abcdef".toCharArray();

	/**
	 * A new random version 4 UUID string each call.
	 */
	public static String uuid()
	{
		StringBuilder sb = new StringBuilder();
		for(int i = 0; i < 36; i++)
		{
			if(i == 8 || i == 13 || i == 18 || i == 23)
			{
				sb.append('-');
			}
			else if(i == 14)
			{
				sb.append('4');
			}
			else
			{
				int r = (int)(Math.random() * 16);
				// Math.random() * 16 gives 0 to 15. At position 19, r & 0x3 and then | 0x8 limit
				// the digit to 8 through 11, so 13 gives 9.
				sb.append(HEX[i == 19 ? (r & 0x3) | 0x8 : r]);
			}
		}
		return sb.toString();
	}
}
