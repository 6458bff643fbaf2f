package pro.selnemex;

public class CalculFix
{
	// форматирование значения выражения (в двух строках)
	public static String formatExpr(String sNum, boolean roundNum, int roundCol)
	{
		// Input is "real+imi", e.g. "1.5+-2.0i". Rounding runs before delExp, so it still sees the
		// E form and trims only the mantissa.
		sNum = roundNum(sNum, roundNum, roundCol);
		sNum = delExp(sNum);
		sNum = postFormat(sNum);
		return sNum;
	}

	// форматирование значения выражения (в строке)
	public static String formatRes(String sNum, boolean roundNum, int roundCol)
	{
		sNum = roundNum(sNum, roundNum, roundCol);
		sNum = delExp(sNum);
		// Grouping spaces are added before postFormat, which strips them again before parsing.
		sNum = pasteTrim(sNum);
		sNum = postFormat(sNum);
		return sNum;
	}

	// форматирование действительного значения
	public static String formatReal(String sNum, boolean roundNum, int roundCol)
	{
		if (roundNum)
		{
			// Same steps as the complex path, applied to a single real number without the "+...i"
			// wrapper. With roundNum false the string comes back untouched.
			sNum = round(sNum, roundNum);
			sNum = roundColNum(sNum, roundCol);
			sNum = delExpPriv(sNum);
			sNum = pasteTrimPriv(sNum);
			return sNum;
		}
		else return sNum;
	}

	// округление цифр после запятой (до 6-го знака после запятой)
	private static String roundNum(String sNum, boolean roundNum, int roundCol)
	{
		if (roundNum)
		{
			// Splits at the first '+' and drops the trailing 'i'. This relies on exponents being
			// written without '+', as Double.toString does.
			String sReal = sNum.substring(0, sNum.indexOf('+'));
			String sIm = sNum.substring(sNum.indexOf('+') + 1, sNum.length() - 1);
			sReal = round(sReal, roundNum);
			sIm = round(sIm, roundNum);
			// обрезаем до roundCol
			sReal = roundColNum(sReal, roundCol);
			sIm = roundColNum(sIm, roundCol);
			sNum = format(sReal, sIm);
		}
		return sNum;
	}

	// обрезаем лишние знаки после точки
	private static String roundColNum(String sNum, int roundCol)
	{
		// если показываем много десятичных знаков
		if (roundCol != Integer.MAX_VALUE)
		{
			// Integer.MAX_VALUE turns truncation off. With an exponent, only the mantissa is cut
			// and the E part is kept.
			int indToch = sNum.indexOf('.');
			if (indToch != -1)
			{
				// This is the last mantissa character: the one before 'E', or the last char when
				// there is no 'E' (indexOf gives -1, so -2).
				int indPosl = sNum.indexOf('E') - 1;
				// если нет экспоненты - до конца строки
				if (indPosl == -2) indPosl = sNum.length() - 1;
				// сколько после точки: оставляем roundCol знаков
				if (indPosl - indToch > roundCol)
					sNum = new StringBuffer(sNum).replace(indToch + roundCol + 1, indPosl + 1, "").toString();
			}
		}
		return sNum;
	}

	private static String round(String sNum, boolean roundNum)
	{
		// если надо округлить
		if (roundNum)
		{
			// если очень мало пример: 3.146E-19
			if (Math.abs(Double.valueOf(sNum)) < 1E-15)
				sNum = "0.0";
			else if (sNum.indexOf('E') == -1)
			{
				// Only plain decimals get here. A run of six 0s or 9s after the point is treated
				// as float noise, e.g. "2.5000000012" -> "2.50" and "2.4999999" -> "2.5".
				int indToch = sNum.indexOf('.');
				// если есть 000000
				if (sNum.indexOf("000000", indToch) != -1)
					sNum = sNum.substring(0, sNum.indexOf("000000", indToch) + 1);
				// если есть 999999
				else if (sNum.indexOf("999999", indToch) != -1)
				{
					char[] cNum = sNum.substring(0, sNum.indexOf("999999", indToch)).toCharArray();
					// A leading minus is not a digit: the loop stops before it.
					int iZnak = cNum[0] == '-' ? 1 : 0;
					// начинаем с конца
					for (int i = cNum.length - 1; i >= iZnak; i--)
					{
						// если цифра меньше 9 пример: 2.9999992 -> 2.999999 -> 2.99999 -> 2.9999 = 3
						if (cNum[i] < '9' && cNum[i] != '.')
						{
							int iPlus = Integer.valueOf(String.valueOf(cNum[i]));
							cNum[i] = String.valueOf(++iPlus).toCharArray()[0];
							// Parsing through Double normalises the result, so "3." becomes "3.0".
							sNum = String.valueOf(Double.valueOf(String.valueOf(cNum)));
							return sNum;
						}
						// пока не цифра меньше 9
						else if (cNum[i] == '9')
						{
							cNum[i] = '0';
						}
					}
					// все цифры были 9 - знак '1' ставим в первую позицию, после минуса
					// пример: 	9.99999999 -> 9.9999999 -> 9.999999 = 10
					sNum = String.valueOf(Double.valueOf(String.valueOf(cNum, 0, iZnak) + "1" + String.valueOf(cNum, iZnak, cNum.length - iZnak)));
				}
			}
		}
		return sNum;
	}

	// проверяем правильность ввода виражения для графика
	public static boolean checkGraph(String viraj)
	{
		// An 'x' counts only when no ASCII letter touches it, so "sin(x)" and "2x" pass while
		// "exp" and "max" fail.
		boolean check = true;
		// если нет буквы x
		// если нет  символа
		if (viraj.indexOf('x') == -1 || viraj.length() == 0)
			check = false;
		// если просто х
		else if (viraj.compareTo("x") == 0) {}
		// если только одна буква
		else if (viraj.length() == 1) check = false;
		else
		{
			// From here the length is at least 2, so cViraj[1] and cViraj[length - 2] exist.
			char[] cViraj = viraj.toCharArray();
			// если виражения начинается с отдельной буквы x
			if (cViraj[0] == 'x' && !checkBukva(cViraj[1])
			// или заканчивается отдельной буквой x
				|| cViraj[cViraj.length - 1] == 'x' && !checkBukva(cViraj[cViraj.length - 2]))
				check = true;
			else
			{
				check = false;
				// перебираем в массиве до предпоследнего элемента
				for (int i = 1; i < cViraj.length - 1; i++)
				{
					// пока не найдем букву х
					if (cViraj[i] == 'x')
					{
						// если перед ней не буква и после не буква
						if (!checkBukva(cViraj[i - 1]) && !checkBukva(cViraj[i + 1]))
						{
							check = true;
							// x правильная
							break;
						}
					}
				}
			}
		}
		return check;
	}

	// убираем степень
	private static String delExp(String sNum)
	{
		String sReal = sNum.substring(0, sNum.indexOf('+'));
		String sIm = sNum.substring(sNum.indexOf('+') + 1, sNum.length() - 1);
		sReal = delExpPriv(sReal);
		sIm = delExpPriv(sIm);
		return format(sReal, sIm);
	}

	// убираем степень
	private static String delExpPriv(String num)
	{
		if (num.indexOf('E') != -1)
		{
			// Only exponents 6..11 and -10..-1 are written out; others keep the E form. Examples:
			// "1.5E7" -> "15000000.0", "1.5E-3" -> "0.0015", "1.0E-3" -> "0.001".
			int indToch = num.indexOf('.');
			int indE = num.indexOf('E');
			// показатель степени после E
			int exp = Integer.valueOf(num.substring(indE + 1));
			StringBuffer sbNum = new StringBuffer(num);

			// раскрываем положительные степени
			if (exp < 12 && exp > 5)
			{
				// выкидываем всё, что после E
				sbNum.delete(indE, sbNum.length());
				// выкидываем точку
				sbNum.delete(indToch, indToch + 1);
				// на сколько нулей нам нехватает: the point moves exp places right of indToch,
				// which also counts a leading minus
				for (int i = sbNum.length(); i < indToch + exp; i++)
					sbNum.insert(i, '0');
				// The point goes back where digits remain after it, else ".0" keeps a decimal point,
				// so roundColNum and pasteTrimPriv still find '.'.
				sbNum.insert(indToch + exp, sbNum.length() > indToch + exp ? "." : ".0");
			}
			// раскрываем отрицательные степени
			else if (exp < 0 && exp > -11)
			{
				// выкидываем всё, что после E
				sbNum.delete(indE, sbNum.length());
				// выкидываем точку
				sbNum.delete(indToch, indToch + 1);
				// на сколько нулей нам нехватает
				// Zeros and "0." go after a leading minus, which sits before indToch - 1.
				for (int i = -1; i > exp; i--)
					sbNum.insert(indToch - 1, '0');
				sbNum.insert(indToch - 1, "0.");
				// если последняя - 0, удаляем ее
				if (sbNum.substring(sbNum.length() - 1).compareTo("0") == 0)
					sbNum.delete(sbNum.length() - 1, sbNum.length());
			}
			num = sbNum.toString();
		}
		return num;
	}

	// вставляем пробелы между разрядами
	private static String pasteTrim(String sNum)
	{
		String sReal = sNum.substring(0, sNum.indexOf('+'));
		String sIm = sNum.substring(sNum.indexOf('+') + 1, sNum.length() - 1);
		sReal = pasteTrimPriv(sReal);
		sIm = pasteTrimPriv(sIm);
		return format(sReal, sIm);
	}

	// вставляем пробелы между разрядами
	private static String pasteTrimPriv(String num)
	{
		// для мелких числе нет смысла вставлять пробелы
		if (num.indexOf('.') >= 4)
		{
			// Applies only when at least four characters precede the point, e.g. "1234567.0" -> "1
			// 234 567.0". Inserting right to left keeps the smaller indexes valid.
			StringBuffer sbNum = new StringBuffer(num);
			int indToch = num.indexOf('.');
			int indProb = indToch;
			// вставляем пробел через каждые 3 цифры справа налево, not after a leading minus
			for (indProb -= 3; indProb > (num.charAt(0) == '-' ? 1 : 0); indProb -= 3)
				sbNum.insert(indProb, ' ');
			num = sbNum.toString();
		}
		return num;
	}

	// собираем строку комплексного числа без нулевых частей
	private static String postFormat(String sNum)
	{
		String sReal = sNum.substring(0, sNum.indexOf('+'));
		String sIm = sNum.substring(sNum.indexOf('+') + 1, sNum.length() - 1);

		// если мнимая часть равна нулю - остаётся только действительная
		Double dReal = Double.valueOf(sReal.replaceAll(" ", ""));
		Double dIm = Double.valueOf(sIm.replaceAll(" ", ""));
		// When both parts are zero, only the real part is returned, e.g. "0.0". A negative
		// imaginary part carries its own '-', so no '+' is added.
		if (dReal != 0 || dIm != 0)
		{
			if (dIm == 0)
			{
			}
			// если действительная часть равна нулю
			else if (dReal == 0)
				sReal = sIm + "i";
			else if (dIm >= 0)
				sReal += "+" + sIm + "i";
			else
				sReal += sIm + "i";
		}

		return sReal;
	}

	private static String format(String sReal, String sIm)
	{
		return sReal + "+" + sIm + "i";
	}

	// если это латинская буква
	private static boolean checkBukva(char c)
	{
		// Only ASCII A-Z and a-z count. Other alphabets are treated as non-letters.
		return c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z';
	}
}
