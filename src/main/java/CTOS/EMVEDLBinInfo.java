/*
 * Plain mutable record with only public fields and the default constructor, so every flag starts
 * false, every count zero and every array null until other code sets them. Most groups open with a
 * got flag followed by lengths, bounds or byte arrays, and nothing here ties a count to its
 * array's length.
 */
package CTOS;

public class EMVEDLBinInfo
{
	public boolean  isMatch;
	
	public int binLen;
	public byte[] binStart;
	public byte[] binEnd;
	
	public int brandLen;
	public byte[] brand;
	
	public int  typeLen;
	public byte[] type;
	
	public boolean  gotCipher;
	public boolean  isCipher;
	
	public boolean  gotPanLen;
	public int      panLenMin;
	public int      panLenMax;
	public boolean  invalidPanLen;
	
	public boolean  gotMaskDigit;
	public int      maskDigit1_BeginOfPan;
	public int      maskDigit2_EndOfPan;
	public int      maskDigit2_AfterDelimiter;
	
	// expdate
	public boolean  gotExpdate;
	/**
	 * Each of the four groups from here on has the same shape: a prompt flag, minimum and maximum
	 * lengths, and format and label arrays with their own counts.
	 */
	public boolean  expdatePrompt;
	public int      expdateLenMin;
	public int      expdateLenMax;
	public int      expdateFormatLen;
	public byte[]   expdateFormat;
	public int      expdateLabelLen;
	public byte[]   expdateLabel;
	
	// cvv
	public boolean  gotCVV;
	public boolean  cvvPrompt;
	public int      cvvLenMin;
	public int      cvvLenMax;
	public int      cvvFormatLen;
	public byte[]   cvvFormat;
	public int      cvvLabelLen;
	public byte[]   cvvLabel;
	
	// postcode
	public boolean  gotPostcode;
	public boolean  postcodePrompt;
	public int      postcodeLenMin;
	public int      postcodeLenMax;
	public int      postcodeFormatLen;
	public byte[]   postcodeFormat;
	public int      postcodeLabelLen;
	public byte[]   postcodeLabel;
	
	// addr
	public boolean  gotAddr;
	public boolean  addrPrompt;
	public int      addrLenMin;
	public int      addrLenMax;
	public int      addrFormatLen;
	public byte[]   addrFormat;
	public int      addrLabelLen;
	public byte[]   addrLabel;
}
