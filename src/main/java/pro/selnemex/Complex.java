/*
 * Wraps a commons-math3 complex value in an immutable object, so the evaluator never touches the
 * library type directly. The public constructor takes the two parts, and every operation passes
 * the library's result to the private constructor as a new wrapper. Only pow adds logic of its
 * own. It prefers a real result for real operands. asinh and acosh are also built here from
 * logarithms and square roots.
 */
package pro.selnemex;

/**
 * Complex number of the evaluator (CalculNew). The arithmetic and the functions hand on to
 * commons-math3. toString gives "real+imaginaryi", e.g. "1.5+-2.0i", which CalculFix parses, and
 * "NaN" for a NaN value.
 */
public class Complex
{
	private final org.apache.commons.math3.complex.Complex c;

	public Complex(double real, double imaginary)
	{
		this(new org.apache.commons.math3.complex.Complex(real, imaginary));
	}

	private Complex(org.apache.commons.math3.complex.Complex c)
	{
		this.c = c;
	}

	public double getReal()
	{
		return c.getReal();
	}

	public double getImaginary()
	{
		return c.getImaginary();
	}

	public Complex add(Complex x)
	{
		return new Complex(c.add(x.c));
	}

	public Complex subtract(Complex x)
	{
		return new Complex(c.subtract(x.c));
	}

	public Complex multiply(Complex x)
	{
		return new Complex(c.multiply(x.c));
	}

	public Complex divide(Complex x)
	{
		return new Complex(c.divide(x.c));
	}

	// на действительных числах - действительная степень, если она есть: (-3)^3 = -27
	public Complex pow(Complex x)
	{
		// The real power is always computed, but it is used only when both operands have no
		// imaginary part and the result is finite. For (-3)^3, Math.pow gives -27, so the result
		// is (-27, 0). For (-8)^(1/3), Math.pow gives NaN, so the complex pow gives the principal
		// root, shown as 1.0+1.73205i.
		double real = Math.pow(c.getReal(), x.c.getReal());
		if (c.getImaginary() == 0 && x.c.getImaginary() == 0 && Double.isFinite(real))
			return new Complex(real, 0.0);
		return new Complex(c.pow(x.c));
	}

	public Complex sin()
	{
		return new Complex(c.sin());
	}

	public Complex cos()
	{
		return new Complex(c.cos());
	}

	public Complex asin()
	{
		return new Complex(c.asin());
	}

	public Complex acos()
	{
		return new Complex(c.acos());
	}

	public Complex tan()
	{
		return new Complex(c.tan());
	}

	public Complex atan()
	{
		return new Complex(c.atan());
	}

	public Complex sinh()
	{
		return new Complex(c.sinh());
	}

	public Complex cosh()
	{
		return new Complex(c.cosh());
	}

	public Complex tanh()
	{
		return new Complex(c.tanh());
	}

	// asinh z = ln(z + sqrt(z^2 + 1))
	public Complex asinh()
	{
		// For z = i, z*z + 1 is 0, its root is 0 and ln(i) is πi/2, so the result is about
		// 1.5708i.
		return new Complex(c.add(c.multiply(c).add(1).sqrt()).log());
	}

	// acosh z = ln(z + sqrt(z + 1) * sqrt(z - 1))
	public Complex acosh()
	{
		// The root of z+1 and the root of z-1 are taken separately rather than together as
		// sqrt(z^2 - 1). This keeps the principal branch for arguments below 1.
		return new Complex(c.add(c.add(1).sqrt().multiply(c.subtract(1).sqrt())).log());
	}

	public Complex sqrt()
	{
		return new Complex(c.sqrt());
	}

	public Complex log()
	{
		return new Complex(c.log());
	}

	public double abs()
	{
		return c.abs();
	}

	@Override
	public boolean equals(Object other)
	{
		// Equality is decided by the library's own equals on the wrapped values.
		return other instanceof Complex && c.equals(((Complex) other).c);
	}

	@Override
	public String toString()
	{
		// The NaN check comes first, so a value with any NaN part prints only "NaN" and never a
		// mixed pair.
		return c.isNaN() ? "NaN" : c.getReal() + "+" + c.getImaginary() + "i";
	}
}
