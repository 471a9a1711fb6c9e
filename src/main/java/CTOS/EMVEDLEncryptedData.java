/*
 * Public holder for an encrypted byte buffer and a KSN buffer, each with its own length count.
 */
package CTOS;

public class EMVEDLEncryptedData
{
	public int encryptedDataLen;
	public byte[] encryptedData;

	public int KSNLen;
	public byte[] KSN;
}
