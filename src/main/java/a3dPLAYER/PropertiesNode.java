/*
 * Holds one boolean, one double and one string value, each kept in a one-element array that is
 * passed to an aField together with this node and a name produced by decode2.
 */
package a3dPLAYER;

/* 
 * A node holding a boolean, a double and a string field.
 */
class PropertiesNode extends aNode {
	
	private boolean[] booleanValues=  new boolean[1];

	private double[] doubleValues=  new double[1];

	private String[] stringValues= {""};

	
	protected aField booleanField= new aField(this,decode2(""),aField.BOOL,booleanValues);
	protected aField doubleField= new aField(this,decode2(""),aField.DOUBLE,doubleValues);
	protected aField stringField= new aField(this,decode2(""),aField.STRING,stringValues);

	/**
	 * Creates a new PropertiesNode.
	 */
	PropertiesNode(){
		super(decode2(""));

	}
	
	private static String decode2(String s){
		char[] chars=s.toCharArray();
		int i=0,j=chars.length;
		for(;i<j;i++){
			// Each char is XORed with a key picked by its position mod 5, so running the result
			// through decode2 again gives back the input.
			chars[i]^=(char)(i%5==0?86:i%5==1?6:i%5==2?66:i%5==3?127:127);
		}
		return new String(chars);
	}

}
