/*
 * Evaluates calculator expressions typed as text over complex numbers, with named functions,
 * constants (built-in ones plus name/value rows from a database cursor), percent, signs and
 * implicit multiplication. vich tokenizes a string into a Virajenie list of numbers, function
 * names, operators and brackets, returning null for input it rejects. vichRec then reduces that
 * list to one number, calling vichFunc for function groups and vichProc for percentages. vichislit
 * returns the result as text, while vichislitForX returns a real value for a given x and, once a
 * string with x has been parsed, reuses the stored list in viraj and overwrites only the x
 * positions kept in indX. Each public call sets radFlag, which picks degrees or radians for
 * trigonometry, while viraj, indX and the flags persist across calls on one instance.
 */
package pro.selnemex;

import android.database.Cursor;

import java.util.ArrayList;

import org.apache.commons.math3.util.FastMath;

public class CalculNew {
	/**
	 * Entries are "name&token": the token is what the user types, and the name is what gets stored
	 * in the token list and matched by vichFunc.
	 */
	public ArrayList<String> funcList;
	/**
	 * Entries are "value&name", with the value kept as text and parsed back with Double.valueOf
	 * when the name is read; vichislitForX inserts x entries at the front.
	 */
	public ArrayList<String> constList;
	/**
	 * Token list of the last parse, kept so vichislitForX can evaluate it again with new x values.
	 */
	private Virajenie viraj;
	
	// режим радиан для vichislit и vichislitForX
		private boolean radFlag;
	// значение x для vichislitForX
		private Double xConst;
	/**
	 * Indexes in viraj where vich placed an x value, appended in parse order; vichislitForX writes
	 * new values at these positions without parsing again.
	 */
	private ArrayList<Integer> indX=new ArrayList<Integer>();
	/**
	 * Set by vich the first time a parsed string contains x, and never cleared; from then on
	 * vichislitForX skips parsing.
	 */
	private boolean flagX=false;
	/**
	 * Set by every vichRec call and never cleared. Once flagX is set, vichislitForX returns null
	 * if evaluation has never run, as after "x)" has read x and then failed on its closing
	 * bracket.
	 */
	private boolean flagUsp=false;
	
	
	
	
	/**
	 * Ordered token list of a parsed expression. Sub-lists share Element objects with their
	 * source, and elements are replaced rather than edited in place, so a sub-list never changes
	 * the list it came from.
	 */
	final class Virajenie {
		public ArrayList<Element> tecMas = new ArrayList<Element>();
		final class Element {
			public int type;
			//type 0 - функция
			//type 1 - операция
			//type 2 - скобка
			//type 3 - число
			public Complex fDate;
			/**
			 * Holds the text of function, operator and bracket elements and is null for numbers,
			 * whose value is in fDate; the searches below check type or null before reading it.
			 */
			public String sDate;
		}
		public void add(Double num, Double im) {
			Element elem = new Element();
			elem.fDate = new Complex(num, im);
			elem.type=3;
			tecMas.add(elem);
		}
		
		public void add(Complex num) {
			Element elem = new Element();
			elem.fDate = num;
			elem.type=3;
			tecMas.add(elem);
		}
		
		/**
		 * Classifies by the first character only: '(' or ')' gives a bracket, a lowercase letter
		 * gives a function, and anything else gives an operator. That makes "*", "%", "#" and the
		 * sign marker "~" all type 1.
		 */
		public void add(String str)
		{
			Element elem = new Element();
			if(str.toCharArray()[0]=='(' || str.toCharArray()[0]==')')
			{
				elem.type=2;
			}
			else if(str.toCharArray()[0]>='a' && str.toCharArray()[0]<='z')
			{
				elem.type=0;
			}
			else
			{
				elem.type=1;
			}
			elem.sDate = str;
			tecMas.add(elem);
			}
		
		/**
		 * Puts a new number element at ind instead of editing the old one, so lists sharing the
		 * old element keep their value.
		 */
		public void zamena(int ind, Double num, Double im) {
			tecMas.remove(ind);
			Element elem=new Element();
			elem.type=3;
			elem.fDate= new Complex(num, im);
			tecMas.add(ind, elem);
		}
		
		public Element get(int ind) {
			return tecMas.get(ind);
		}
		
		public Virajenie valueOf(Complex num)
		{
			Virajenie vir = new Virajenie();
			vir.add(num.getReal(), num.getImaginary());
			return vir;
		}
		
		public Virajenie valueOf(String str) {
			Virajenie vir = new Virajenie();
			vir.add(str);
			return vir;
		}
		
		public int indexOf(Double num, Double im)
		{
			int ind=-1;
			for(int i=0; i<tecMas.size(); i++)
			{
				if(tecMas.get(i).type==3 && tecMas.get(i).fDate.equals(new Complex(num, im)))
				{
					ind = i;
					break;
				}
			}
			return ind;
		}
		
		/**
		 * Returns the first function, operator or bracket whose text equals str, or -1. The type
		 * test comes first, so number elements with a null sDate are skipped.
		 */
		public int indexOf(String str)
		{
			int ind=-1;
			for(int i=0; i<tecMas.size(); i++)
			{
				if(tecMas.get(i).type>=0 && tecMas.get(i).type<3 && tecMas.get(i).sDate.compareTo(str)==0)
				{
					ind = i;
					break;
				}
			}	
			return ind;
		}
		
		/**
		 * Searches operators only, from the end; vichRec uses it to split "#" and "/" at their
		 * last occurrence.
		 */
		public int lastIndexOf(String str)
		{
			for(int i=tecMas.size()-1; i>=0; i--)
				if(tecMas.get(i).type==1 && tecMas.get(i).sDate.compareTo(str)==0)
					return i;
			return -1;
		}
		
		public int indexOfType(int type)
		{
			int ind=-1;
			for(int i=0; i<tecMas.size(); i++)
			{
				if(tecMas.get(i).type==type)
				{
					ind = i;
					break;
				}
			}	
			return ind;
		}
		
		public int size() {
			return tecMas.size();
		}
		
		/**
		 * Copies elements from ind1 up to, but not including, ind2. The result is empty when ind2
		 * exceeds size() or ind1 is not below it, so the tail after the last element is an empty
		 * list.
		 */
		public Virajenie subViraj(int ind1, int ind2) {
			Virajenie vir = new Virajenie();
			if (ind2 <= size() && ind1 < size()) 
			{
				for (int i = ind1; i < ind2; i++) {
					vir.tecMas.add(tecMas.get(i));
				}
			}
			return vir;
		}
		
		public Virajenie subViraj(int ind1) {
			return subViraj(ind1, tecMas.size());
		}
		
		public boolean compElem(int ind, Double num, Double im) {
			return tecMas.get(ind).fDate.equals(new Complex(num, im));
		}
		
		public boolean compElem(int ind, String str) {
			return tecMas.get(ind).sDate == str;
		}
		
		/**
		 * Appends vir2 to vir1 and returns vir1 itself without reading the receiver, so callers
		 * pass a fresh subViraj result as vir1.
		 */
		public Virajenie concat(Virajenie vir1, Virajenie vir2) {
			for (int i = 0; i < vir2.size(); i++)
			{
				vir1.tecMas.add(vir2.tecMas.get(i));
			}
			return vir1;
		}
		
		/**
		 * Gives the index of the last element of the operand starting at ind: a number's own
		 * index, the ')' matching a '(' at ind, or the ')' closing a function's argument. In [sin,
		 * (, 2, ), +, 1], okonch(0) starts counting at index 2 and returns 3. Any other element
		 * gives 0, and unbalanced brackets make the scan run off the list and throw.
		 */
		public int okonch(int ind)
		{
			int nSkob;
			int end=0;
			if(get(ind).type==3) 
			{
				end=ind;
			}
			else if(get(ind).type==2 && get(ind).sDate.compareTo("(")==0)
			{
				ind++;
				nSkob=1;
				while(nSkob!=0)
				{
					if(get(ind).sDate!=null && get(ind).sDate.compareTo("(")==0)
					{
						nSkob++;
					}
					else if(get(ind).sDate!=null && get(ind).sDate.compareTo(")")==0)
					{
						nSkob--;
					}
					ind++;
				}
				ind--;
				end=ind;
			}
			else if(get(ind).type==0)
			{
				ind++;
				nSkob=1;
				ind++;
				while(nSkob!=0)
				{
				
					if(get(ind).sDate!=null && get(ind).sDate.compareTo("(")==0)
					{
						nSkob++;
					}
					else if(get(ind).sDate!=null && get(ind).sDate.compareTo(")")==0)
					{
						nSkob--;
					}
					ind++;
				}
				ind--;
				end=ind;
			}
			return end;
		}
		
		/**
		 * Mirrors okonch and gives the first index of the operand ending at ind. For ')' it walks
		 * back to the matching '(' and takes in a function name just before it, so in [2, *, sin,
		 * (, 1, )] nach(5) is 2. A number gives its own index, and anything else gives 0.
		 */
		public int nach(int ind)
		{
			int nSkob;
			int begin=0;
			if(get(ind).type==3) 
			{
				begin=ind;
			}
			else if(get(ind).type==2 && get(ind).sDate.compareTo(")")==0)
			{
				ind--;
				nSkob=1;
				while(nSkob!=0)
				{
					if(get(ind).sDate!=null && get(ind).sDate.compareTo(")")==0)
					{
						nSkob++;
					}
					else if(get(ind).sDate!=null && get(ind).sDate.compareTo("(")==0)
					{
						nSkob--;
					}
					ind--;
				}
				ind++;
				if(ind>0 && get(ind-1).type==0)
				{
					ind--;
				}
				begin=ind;
			}
			return begin;
		}
		
	}
	
	private String serialize(Virajenie vir) {
		String str="";
		for(int i=0; i<vir.size(); i++)
		{
			if(vir.get(i).type==3)
			{
				str+=vir.get(i).fDate +";";
			}
			else
			{
				str+=vir.get(i).sDate +";";
			}
		}
		return str;
	}
	
	
	/**
	 * The cursor is read once into constList, so later changes to its rows are not seen.
	 */
	public CalculNew (Cursor cConst)
	{
		createList(cConst);
	}
	
	
	
	/**
	 * Function entries keep the user's token on the right and the stored name on the left, so
	 * typing asin yields the element arcsin.
	 */
	private void createList(Cursor cConst) {
		
	
	    
	    funcList= new ArrayList<String> ();
    	
	    funcList.add("arcsin"+"&"+"asin");
	    funcList.add("arccos"+"&"+"acos");
	    funcList.add("sinh"+"&"+"sinh");
	    funcList.add("cosh"+"&"+"cosh");
	    funcList.add("arcsinh"+"&"+"asinh");
	    funcList.add("arccosh"+"&"+"acosh");
	    funcList.add("sin"+"&"+"sin");
	    funcList.add("cos"+"&"+"cos");
	    funcList.add("arctg"+"&"+"atan");
	    funcList.add("tgh"+"&"+"tanh");
	    funcList.add("tg"+"&"+"tan");
	    funcList.add("ln"+"&"+"ln");
	    funcList.add("lg"+"&"+"lg");
	    funcList.add("abs"+"&"+"abs");
	    funcList.add("sqrt"+"&"+"sqrt");
	    
	    // ep and pe both give e times π; π can be typed as a word because bukva accepts it.
	    constList= new ArrayList<String> ();
	    constList.add(String.valueOf(Math.E*Math.PI)+"&"+"ep");
	    constList.add(String.valueOf(Math.E*Math.PI)+"&"+"pe");
	    constList.add(String.valueOf(Math.PI)+"&"+"π");
	    constList.add(String.valueOf(Math.E)+"&"+"e");
	    
	    // Cursor rows come after the built-ins, and lookup in vich stops at the first match, so a
	    // stored constant named e, ep, pe or π is never used. Names are lowercased when compared,
	    // so a stored "Abc" answers to the typed word abc.
	    for(int i=0; i<cConst.getCount(); i++)	    
	    {
	    	cConst.moveToPosition(i);
	        String znach = String.valueOf(cConst.getDouble(cConst.getColumnIndex("znach")));
	    	String name = cConst.getString(cConst.getColumnIndex("name"));
	    	constList.add(znach+"&"+name);
	    }
	    if(xConst!=null)
	    {
	    	constList.add(String.valueOf(xConst)+"&"+'x');
	    }
	}

	
	
	
	
	/**
	 * Until a string containing x has been parsed, each call parses anew. After that, parsing is
	 * skipped, strViraj is ignored, and only the recorded x positions in viraj are overwritten.
	 * Gives NaN when the imaginary part exceeds 1e-9, and null when the expression cannot be parsed,
	 * list bounds are exceeded, or a function has no value (lg of a complex number).
	 */
	public Double vichislitForX(String strViraj, double xC, boolean rad) {
	radFlag=rad;
	xConst=xC;
	try {
		if(flagX==false)
		{
			if(xConst!=null)
			{
				// Put first, so this x is found before any added by an earlier call.
				constList.add(0, String.valueOf(xConst)+"&"+'x');
				Complex res = vich(strViraj);
				return res==null?null:(Math.abs(res.getImaginary())>1e-9?Double.NaN:res.getReal());
			}
		}
		else
		{
			// The shared viraj is reused only if some vichRec call has run on this instance.
			if(flagUsp==false)
			{
				return null;
			}
			else
				for (Integer i : indX) {
					// Only the recorded x slots change; vichRec below works on copies, so viraj
					// keeps its other tokens for the next call.
					viraj.zamena(i, xConst, 0.0);
				}
		}
		// Reached only on the reuse path, since xConst comes from a primitive and is never null
		// above.
		Complex tmp = vichRec(viraj).get(0).fDate;
		return Math.abs(tmp.getImaginary())>1e-9?Double.NaN:tmp.getReal();
	} catch (IndexOutOfBoundsException | NullPointerException e) {
		return null;

	}
}




/**
 * Failure yields the string "null" when vich returns null, when bounds are exceeded, and when a
 * function has no value (lg of a complex number).
 */
public String vichislit(String viraj, boolean rad) {
	radFlag=rad;
	// constList keeps any x entry added by vichislitForX, so a string containing x is still parsed
	// here with the last x value.
	xConst=null;
	String str="null";
	try {
		str=String.valueOf(vich(viraj));
	} catch (IndexOutOfBoundsException | NullPointerException e) {
	}
	return str;
}




/**
 * Tokenizes in one left-to-right pass. For each character it closes a pending word, may read a
 * sign, closes a pending number, and finally takes the character as operator, percent or bracket,
 * so a token ending before position i is always added before the element for character i.
 */
private Complex vich(String strViraj)
{
	if(strViraj.length()==0)
	{
		return null;
	}
	viraj= new Virajenie();
	// '-' becomes '#' so chCifra does not take it as part of a number; only right after E does it
	// stay '-', as in "1.5E-3". The trailing '&' belongs to no class, so the last word or number
	// is flushed inside the loop.
	String virajTeh= strViraj.replaceAll("-", "#").replaceAll("E#", "E-")+"&";
	char[] chViraj=virajTeh.toCharArray();
	// Position chViraj.length-2 is the last input character, so an expression ending in an
	// operator is rejected.
	if(operacia(chViraj[chViraj.length-2]))
	{
		return null;
	}
	String bukvText="";
	String cifraText="";
	boolean razobPos;
   
    int nSkob=0;
    
    for(int i=0; i<chViraj.length;i++)
    {
    	// Letters run together into one word, so "sinx" is one unknown word and is rejected, while
    	// "2x" splits at the digit.
    	if(bukva(chViraj[i]) && ((i>0 && !bukva(chViraj[i-1])) || i==0))
    	{
    		bukvText=String.valueOf(chViraj[i]);
    	}
    	else if(bukva(chViraj[i]))
    	{
    		bukvText=bukvText+String.valueOf(chViraj[i]);
    	}
    	// A word is resolved at the first non-letter after it, as a constant, then the imaginary
    	// unit i, then a function; an unknown word rejects the input.
    	if(!bukva(chViraj[i]) && i>0 && bukva(chViraj[i-1]))
    	{
    		razobPos=false;
    		//СРАВНЕНИЕ С КОНСТАНТАМИ
    		
    		if(bukvText.compareTo("i")!=0)
    		{
    			for (String elem : constList) {
	    			if(elem.substring(elem.indexOf('&')+1).toLowerCase().compareTo(bukvText.toLowerCase())==0)
	        		{
	    				// Implicit multiplication: a "*" goes in when the previous element is a
	    				// number, a function name or ')', so 2x becomes 2 * x.
	    				if(viraj.size()!=0 && (((viraj.get(viraj.size()-1).type!=1) && (viraj.get(viraj.size()-1).type!=2)) || (viraj.get(viraj.size()-1).type==2 &&viraj.get(viraj.size()-1).sDate.compareTo(")")==0))	)
	    					viraj.add("*");
	    				if(bukvText.compareTo("x")==0)
	    				{
	    					if(flagX==false)
	    					{
	    						flagX=true;
	    					}
	    					if(flagX==true)
	    					{
	    						
	    						// viraj.size() here is the index the value is about to take, read
	    						// after any "*" has been inserted.
	    						indX.add(viraj.size());
	    					}
	    				}
	    				viraj.add(Double.valueOf(elem.substring(0, elem.indexOf('&'))), 0.0);
	    				// chViraj[i] is the character after the word, so "x2" and "x(1)" get a "*"
	    				// after x. The bracket branch then adds no second one, since its previous
	    				// character is a letter.
	    				if(i<chViraj.length-1 && (cifra(chViraj[i]) || chViraj[i]=='('))
	    					viraj.add("*");
	  	    				razobPos=true;
	    				break;
	    			}
	    		}
    		}
    		else 
        	{
        		if(viraj.size()!=0 && (((viraj.get(viraj.size()-1).type!=1) && (viraj.get(viraj.size()-1).type!=2)) || (viraj.get(viraj.size()-1).type==2 &&viraj.get(viraj.size()-1).sDate.compareTo(")")==0))	)
    				viraj.add("*");
    			viraj.add(0.0, 1.0);
        		if(i<chViraj.length-1 && (cifra(chViraj[i]) || chViraj[i]=='('))
	    				viraj.add("*");
        		razobPos=true;
        	}
    		
    		if(!razobPos)
    		{
    			for (String elem : funcList) {
		    		if(elem.substring(elem.indexOf('&')+1).compareTo(bukvText)==0)
		    		{
		    			// A "*" comes before a function name unless the previous element is an
		    			// operator or '(', so 2sin(0) becomes 2 * sin(0).
		    			if(viraj.size()!=0 && viraj.get(viraj.size()-1).type!=1 && (viraj.get(viraj.size()-1).sDate==null || viraj.get(viraj.size()-1).sDate.compareTo("(")!=0))
		    				viraj.add("*");
		    			viraj.add(elem.substring(0, elem.indexOf('&')));
	    				razobPos=true;	
	    				break;
		    		}
		    	}
    		}
    		if(!razobPos)
    		{
    			return null;
    		}
    		// A function name must be followed directly by '(', so "sin2" fails here.
    		if(viraj.get(viraj.size()-1).type==0 && (i==chViraj.length-1 || (i<chViraj.length-1 && chViraj[i]!='(')))
    		{
    			return null;
    		}
    	}
    	
    	// A '#' at the start, after '(' or after an operator, followed by a letter, digit or '(',
    	// is a sign: it becomes "-1 ~" and is overwritten with '&' so it is not also read as an
    	// operator. "2*#3" becomes 2 * -1 ~ 3, and vichRec applies "~" to the operand after it.
    	if(chViraj[i]=='#' && (i==0 || i==chViraj.length || (i>0 && !cifra(chViraj[i-1]) && (chViraj[i-1]=='(' || operacia(chViraj[i-1])))) && (i<chViraj.length-1 && (bukva(chViraj[i+1]) || cifra(chViraj[i+1]) || chViraj[i+1]=='(')))
    	{
    		viraj.add(-1.0, 0.0);
    		viraj.add("~");
    		chViraj[i]='&';
    	}
    	//ЦИФРЫ
	if(chCifra(chViraj[i]) && ((i>0 && !chCifra(chViraj[i-1])) || i==0))
    	{
    		cifraText=String.valueOf(chViraj[i]);
    	}
    	else if(chCifra(chViraj[i]))
    	{
    		cifraText=cifraText+String.valueOf(chViraj[i]);
    	}
    	// A number ends at the first character outside chCifra and must pass checkNum. After ')'
    	// an implicit "*" is added, so "(1)2" reads as (1) * 2.
    	if(!chCifra(chViraj[i]) && i>0 && chCifra(chViraj[i-1]))
    	{
    		//РАЗБОР ЧИСЕЛ
    		
    			if(!checkNum(cifraText))
    			{
    				return null;
    			}
    		
    		if(viraj.size()>0 && ((viraj.get(viraj.size()-1).type==2) && (viraj.get(viraj.size()-1).sDate.compareTo(")")==0)))
    			viraj.add("*");
    	
    		viraj.add(Double.valueOf(cifraText), 0.0);
    	}
    	
    	//РАЗБОР ОПЕРАЦИЙ.
    	
    	//Проверка
    	if(operacia(chViraj[i]) && (i==0 || i==chViraj.length ||
    			(i>0 && operacia(chViraj[i-1])) ||
    			(i<chViraj.length-1 && operacia(chViraj[i+1]) && chViraj[i+1]!='#')))	
    	{
    		// Rejects an operator at the start, right after another operator, or before an
    		// operator other than '#', which may still be a sign. "2*#3" passes because the sign
    		// was overwritten with '&' above, while "2**3" and "+2" fail.
    		return null;
    	}
    	if(operacia(chViraj[i]))
    	{
    		viraj.add(String.valueOf(chViraj[i]));
    	}
    	
    	//Разбор ПРОЦЕНТОВ
    	if(chViraj[i]=='%' && i>0 && (cifra(chViraj[i-1]) || chViraj[i-1]==')' || bukva(chViraj[i-1])))
    	{
    		// Accepts '%' only after a digit, ')' or a letter, and adds it as an operator element.
    		viraj.add("%");
    	}
    	else if(chViraj[i]=='%')
    		return null;
    	//СКОБКИ
    	
    	if(chViraj[i]=='(')
    	{
    		nSkob++;
    		// Implicit "*" before '(' after a digit or ')', as in "2(3)" and "(1)(2)"; after a
    		// constant the "*" was already added when its word closed.
    		if(i>0 && (cifra(chViraj[i-1]) || chViraj[i-1]==')'))
    		{
    			viraj.add("*");
    			viraj.add(String.valueOf(chViraj[i]));
    		}
    		else
    		{
    			viraj.add(String.valueOf(chViraj[i]));
    		}
    	}
    	else if(chViraj[i]==')')
    	{
    		nSkob--;
    		if(nSkob<0)
    		{
    			return null;
    		}
    		// An empty pair "()" is rejected.
    		if(viraj.get(viraj.size()-1).type==2 && viraj.get(viraj.size()-1).sDate.compareTo("(")==0)
    		{
    			return null;
    		}
    		else
    		{
    			viraj.add(String.valueOf(chViraj[i]));
    		}
    	}
    	if(nSkob<0)
    	{
    		return null;
    	}
    }
    
    // Unclosed brackets are rejected here; a ')' without an opener was already rejected when it
    // was read.
    if(nSkob!=0)
    {
    	return null;
    }
    else
    {
    	// Input that yields no tokens, such as a lone space, gives an empty list, and get(0)
    	// throws IndexOutOfBoundsException, which the public callers turn into null.
    	return vichRec(viraj).get(0).fDate;
    }
}

/**
 * Collapses every bracket group first, then splits at an operator of the lowest remaining
 * priority, checked in the order +, #, *, /, ^, and evaluates both sides recursively, so the last
 * operator checked binds tightest. # and / split at their last occurrence, so a run of them reads
 * left to right; the others split at their first. A sign "-1 ~" that starts the list negates all
 * that follows, before ^ is split, so "-2^2" is -4; one after ^ stays in its right part, so
 * "2^-3" is 0.125. A group with a function name before it goes whole to vichFunc.
 * Lists are rebuilt through subViraj and concat on fresh copies, so the list passed in stays
 * unchanged and viraj can be reused by vichislitForX.
 */
private Virajenie vichRec(Virajenie vir) {
	int ind;
	// Set on every call, so vichislitForX can tell that evaluation has run at least once.
	flagUsp=true;
	while ((ind = vir.indexOf("("))!=-1)
		{
			// Always takes the first '('. With a function name before it, the span from the name
			// through its ')' becomes vichFunc's single number; otherwise the brackets are
			// replaced by the value of their inside.
			if(ind>0 && vir.get(ind-1).type==0)
			{
				vir=vir.concat(vir.subViraj(0,ind-1),
		    			vir.concat(vichFunc(vir.subViraj(ind-1, vir.okonch(ind)+1)),vir.subViraj(vir.okonch(ind)+1)));  
			}
			else
			{
			vir=vir.concat(vir.subViraj(0,ind), 
	    			vir.concat(vichRec(vir.subViraj(ind+1, vir.okonch(ind))),vir.subViraj(vir.okonch(ind)+1)));
			}
		}
	if(vir.indexOf("%")!=-1)
	{
		vir = vichProc(vir);
	}
	else if (vir.indexOf("+")!=-1)
	{
		int i=vir.indexOf("+");
		// Each side is reduced by its own call and must end as one number at index 0. An empty
		// side, as in "(+2)", throws IndexOutOfBoundsException, which the public callers turn into
		// null.
		vir=vir.valueOf(vichRec(vir.subViraj(0, i)).get(0).fDate.add(vichRec(vir.subViraj(i+1)).get(0).fDate));
	}
	else if (vir.indexOf("#")!=-1)
	{
		int i=vir.lastIndexOf("#");
		vir=vir.valueOf(vichRec(vir.subViraj(0, i)).get(0).fDate.subtract(vichRec(vir.subViraj(i+1)).get(0).fDate));
	}
	else if (vir.indexOf("*")!=-1)
	{
		int i=vir.indexOf("*");
		vir=vir.valueOf(vichRec(vir.subViraj(0, i)).get(0).fDate.multiply(vichRec(vir.subViraj(i+1)).get(0).fDate));
	}
	else if (vir.indexOf("/")!=-1)
	{
		int i=vir.lastIndexOf("/");
		vir=vir.valueOf(vichRec(vir.subViraj(0, i)).get(0).fDate.divide(vichRec(vir.subViraj(i+1)).get(0).fDate));
	}
	else if (vir.indexOf("~")==1)
	{
		vir=vir.valueOf(vir.get(0).fDate.multiply(vichRec(vir.subViraj(2)).get(0).fDate));
	}
	else if (vir.indexOf("^")!=-1)
	{
		// Splitting at the first '^' makes 2^3^2 group as 2^(3^2).
		int i=vir.indexOf("^");
		vir=vir.valueOf(vichRec(vir.subViraj(0, i)).get(0).fDate.pow(vichRec(vir.subViraj(i+1)).get(0).fDate));
	}
	
	return vir;
}



/**
 * Replaces the first '%' and its operands with numbers and evaluates the whole list again. Real
 * and imaginary parts are scaled separately, each by its own product. vichRec has already
 * collapsed all brackets, so nach and okonch meet plain numbers here.
 */
private Virajenie vichProc(Virajenie vir)
{
	int ind=vir.indexOf("%");
	Virajenie zam;
	// A number right after '%': X%Y becomes Y/100 times X, so 50%200 gives 100.
	if (ind<vir.size()-1 && vir.get(ind + 1).type!=1)	
	{
		zam=new Virajenie();
		zam.add(vichRec(vir.subViraj(ind + 1, vir.okonch(ind + 1) + 1)).get(0).fDate.getReal() / 100
		* vichRec(vir.subViraj(vir.nach(ind - 1), ind)).get(0).fDate.getReal(),
		vichRec(vir.subViraj(ind + 1, vir.okonch(ind + 1) + 1)).get(0).fDate.getImaginary() / 100
				* vichRec(vir.subViraj(vir.nach(ind - 1), ind)).get(0).fDate.getImaginary()			
		);
		vir = vichRec(vir.concat(vir.subViraj(0,vir.nach(ind-1)),vir.concat(zam,vir.subViraj(vir.okonch(ind + 1) + 1))));
	}	
			
	
	else if(vir.nach(ind-1)==0)
	{
		// '%' at the end or before an operator, with its operand first in the list: the operand is
		// divided by 100, so 50%+1 becomes 0.5 + 1.
		zam= new Virajenie();
		zam.add(vichRec(vir.subViraj(0,ind)).get(0).fDate.getReal() * 0.01,
				vichRec(vir.subViraj(0,ind)).get(0).fDate.getImaginary() * 0.01);
		vir=vichRec(vir.concat(zam, vir.subViraj(ind+1)));
	}
	else if(vir.nach(ind-1)>0)
	{
		// Otherwise the percent is taken of the single operand two places back and then joined to
		// it by its operator. In [200, +, 10, %], zam is 200/100*10 = 20 and zamFull evaluates
		// [200, +, 20] to 220; likewise 200#10% gives 180.
		zam= new Virajenie();		
		zam.add(vichRec(vir.subViraj(vir.nach(vir.nach(ind-1)-2),vir.nach(ind-1)-1)).get(0).fDate.getReal()/100
				*vichRec(vir.subViraj(vir.nach(ind-1), ind)).get(0).fDate.getReal(),
				vichRec(vir.subViraj(vir.nach(vir.nach(ind-1)-2),vir.nach(ind-1)-1)).get(0).fDate.getImaginary()/100
						*vichRec(vir.subViraj(vir.nach(ind-1), ind)).get(0).fDate.getImaginary()
			);
		Virajenie zamFull = new Virajenie();
		zamFull.add(vichRec(vir.concat(vir.subViraj(vir.nach(vir.nach(ind-1)-2),vir.nach(ind-1)),zam)).get(0).fDate);
		vir=vichRec(vir.concat(vir.subViraj(0, vir.nach(vir.nach(ind-1)-2)), vir.concat(zamFull, vir.subViraj(ind+1))));
	}
	else 
	{
		return null;
	}
	return vir;
}

/**
 * Receives [name, (, ..., )] and returns a one-element list with the value, or null, which makes
 * the concat in vichRec throw NullPointerException and the public methods return null.
 */
private Virajenie vichFunc(Virajenie vir)
{
	Double fFunc;
	Complex fFuncComp;
	String func;
	// An argument with imaginary part 0.0 takes the real Math path, so a negative real argument
	// gives NaN for sqrt and ln rather than a complex value.
	if(vichRec(vir.subViraj(1,vir.size())).get(0).fDate.getImaginary()==0.0)
	{
		fFunc = vichRec(vir.subViraj(1,vir.size())).get(0).fDate.getReal();
		func = vir.get(0).sDate;
		Virajenie virNew = new Virajenie();
		if(func.compareTo("sin")==0)
		{
			// In degree mode sin, cos and tg convert their argument to radians, while arcsin,
			// arccos and arctg convert their result to degrees instead, so arcsin(1) gives 90.
			if(radFlag)
			virNew.add(Math.sin(fFunc), 0.0);
			else virNew.add(Math.sin(Math.toRadians(fFunc)), 0.0);
			return virNew;
		}
		else if(func.compareTo("cos")==0)
		{
			if(radFlag)
			virNew.add(Math.cos(fFunc), 0.0);
			else virNew.add(Math.cos(Math.toRadians(fFunc)), 0.0);
			return virNew;
		}
		else if(func.compareTo("arcsin")==0)
		{
			if(!radFlag)
			virNew.add(Math.toDegrees(Math.asin(fFunc)), 0.0);
			else virNew.add(Math.asin(fFunc), 0.0);
			return virNew;
		}
		else if(func.compareTo("arccos")==0)
		{
			if(!radFlag)
			virNew.add(Math.toDegrees(Math.acos(fFunc)), 0.0);
			else virNew.add(Math.acos(fFunc), 0.0);
			return virNew;
		}
		else if(func.compareTo("tg")==0)
		{
			if(radFlag)
			virNew.add(Math.tan(fFunc), 0.0);
			else virNew.add(Math.tan(Math.toRadians(fFunc)), 0.0);
			return virNew;
		}
		else if(func.compareTo("arctg")==0)
		{
			if(!radFlag)
			virNew.add(Math.toDegrees(Math.atan(fFunc)), 0.0);
			else virNew.add(Math.atan(fFunc), 0.0);
			return virNew;
		}
		else if(func.compareTo("sinh")==0)
		{
			// Hyperbolic functions, sqrt, abs, ln and lg do not read radFlag.
			virNew.add(Math.sinh(fFunc), 0.0);
			return virNew;
		}
		else if(func.compareTo("cosh")==0)
		{
			virNew.add(Math.cosh(fFunc), 0.0);
			return virNew;
		}
		else if(func.compareTo("tgh")==0)
		{
			virNew.add(Math.tanh(fFunc), 0.0);
			return virNew;
		}
		else if(func.compareTo("arcsinh")==0)
		{
			virNew.add(FastMath.asinh(fFunc), 0.0);
			return virNew;
		}
		else if(func.compareTo("arccosh")==0)
		{
			virNew.add(FastMath.acosh(fFunc), 0.0);
			return virNew;
		}
		else if(func.compareTo("sqrt")==0)
		{
			virNew.add(Math.sqrt(fFunc), 0.0);
			return virNew;
		}
		else if(func.compareTo("abs")==0)
		{
			virNew.add(Math.abs(fFunc), 0.0);
			return virNew;
		}
		
		else if(func.compareTo("ln")==0)
		{
			virNew.add(Math.log(fFunc), 0.0);
			return virNew;
		}
		else if(func.compareTo("lg")==0)
		{
			virNew.add(Math.log10(fFunc), 0.0);
			return virNew;
		}
	}
	else {
		// Complex arguments go to the Complex methods; radFlag is not read on this path.
		fFuncComp = vichRec(vir.subViraj(1,vir.size())).get(0).fDate;
		func = vir.get(0).sDate;
		Virajenie virNew = new Virajenie();
	   
		if(func.compareTo("sin")==0)
				{
					virNew.add(fFuncComp.sin());
					return virNew;
				}
				else if(func.compareTo("cos")==0)
				{
					virNew.add(fFuncComp.cos());
					return virNew;
				}
				else if(func.compareTo("arcsin")==0)
				{
					virNew.add(fFuncComp.asin());
					return virNew;
				}
				else if(func.compareTo("arccos")==0)
				{
					virNew.add(fFuncComp.acos());
					return virNew;
				}
				else if(func.compareTo("tg")==0)
				{
					virNew.add(fFuncComp.tan());
					return virNew;
				}
				else if(func.compareTo("arctg")==0)
				{
					virNew.add(fFuncComp.atan());
					return virNew;
				}
				else if(func.compareTo("sinh")==0)
				{
					virNew.add(fFuncComp.sinh());
					return virNew;
				}
				else if(func.compareTo("cosh")==0)
				{
					virNew.add(fFuncComp.cosh());
					return virNew;
				}
				else if(func.compareTo("tgh")==0)
				{
					virNew.add(fFuncComp.tanh());
					return virNew;
				}
				else if(func.compareTo("arcsinh")==0)
				{
					virNew.add(fFuncComp.asinh());
					return virNew;
				}
				else if(func.compareTo("arccosh")==0)
				{
					virNew.add(fFuncComp.acosh());
					return virNew;
				}
				else if(func.compareTo("sqrt")==0)
				{
					virNew.add(fFuncComp.sqrt());
					return virNew;
				}
				else if(func.compareTo("abs")==0)
				{
					virNew.add(fFuncComp.abs(), 0.0);
					return virNew;
				}
				
				else if(func.compareTo("ln")==0)
				{
					virNew.add(fFuncComp.log());
					return virNew;
				}
				else if(func.compareTo("lg")==0)
				{
					// для комплексного аргумента lg не вычисляется
				}
				
	}
	// Reached only for lg of a complex argument, since every stored name comes from funcList.
	return null;
}

/**
 * The five binary operators, with '-' already turned into '#'; '%' is handled on its own.
 */
private boolean operacia(char symb)
{
	if(symb=='+' || symb=='#' || symb=='*' || symb=='/' || symb=='^')
		return true;
	else 
		return false;
}

private boolean cifra(char symb)
{
	if (symb>='0' && symb<='9')
		return true;
	else 
		return false;
}

/**
 * Only lowercase a–z and π form words; uppercase letters belong to no word, and E counts as part
 * of a number through chCifra.
 */
private boolean bukva(char symb)
{
	if ((symb>='a' && symb<='z') || symb=='π')
		return true;
	else 
		return false;
}

/**
 * Characters that may occur in a number literal; '-' survives to this point only right after E.
 */
private boolean chCifra(char symb) {
	if((symb>='0' && symb<='9') || symb=='-'||symb=='E'||symb=='.')
	{
		return true;
	}
	else 
	{
		return false;
	}
}

/**
 * The first character must be a digit or '-' and the last a digit, with at most one '.' and an e
 * allowed only after the '.', followed by '-' or digits. "1.5E-3" passes, while "2E5" fails
 * because e comes before any '.', and "5." fails on its last character.
 */
public boolean checkNum(String str) {
	char[] ch= str.toLowerCase().toCharArray();
	boolean toch=false, expo=false;
	if((ch[0]!='-' && !cifra(ch[0]))|| !cifra(ch[ch.length-1]))
	{
		return false;
	}
	for(int i=1; i<ch.length; i++)
	{
		if((!toch && !cifra(ch[i]) && ch[i]!='.') ||
		(toch && ch[i]=='.') || 
		(!toch && ch[i]=='e')||
		(ch[i]=='e' && expo) ||
		(ch[i]=='-' && ch[i-1]!='e')||
		(!cifra(ch[i]) && ch[i]!='-' && expo))
		{
			return false;
		}
		if(ch[i]=='e')
		{
			expo=true;
		}
		// A '.' directly after '-' is rejected.
		if(!toch && (ch[i]=='.' && ch[i-1]!='-'))
		{
			toch=true;
		}
		else if(ch[i]=='.' && ch[i-1]=='-')
		{
			return false;
		}
		
	}
	
return true;
}

}
