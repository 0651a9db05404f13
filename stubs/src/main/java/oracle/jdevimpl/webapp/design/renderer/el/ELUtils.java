/*
 * Stand-in for the host IDE: value expressions made with the IDE's EL implementation, whose value
 * comes through the value adapter where it cannot be had at design time (an error, or null).
 */
package oracle.jdevimpl.webapp.design.renderer.el;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.ValueExpression;

public final class ELUtils
{
    private ELUtils() {}

    public static ValueExpression createValueExpression(ELContext elContext, String expression,
        Class<?> expectedType, ValueAdapter valueAdapter)
    {
        ValueExpression valueExpression = ExpressionFactory.newInstance().createValueExpression(
            elContext, expression, Object.class);
        return new DesignTimeValueExpression(valueExpression,
            expectedType == null ? Object.class : expectedType, valueAdapter);
    }

    private static final class DesignTimeValueExpression extends ValueExpression
    {
        private final ValueExpression wrapped;
        private final Class<?> expectedType;
        private final ValueAdapter valueAdapter;

        DesignTimeValueExpression(ValueExpression wrapped, Class<?> expectedType,
            ValueAdapter valueAdapter)
        {
            this.wrapped = wrapped;
            this.expectedType = expectedType;
            this.valueAdapter = valueAdapter;
        }

        @Override
        public Object getValue(ELContext context)
        {
            try
            {
                Object value = wrapped.getValue(context);
                if (value != null)
                {
                    return context.convertToType(value, expectedType);
                }
            }
            catch (RuntimeException e)
            {
                // shown through the adapter
            }
            return valueAdapter == null ? null :
                valueAdapter.getDesignTimeValue(getExpressionString(), expectedType);
        }

        @Override
        public void setValue(ELContext context, Object value)
        {
            wrapped.setValue(context, value);
        }

        @Override
        public boolean isReadOnly(ELContext context)
        {
            return wrapped.isReadOnly(context);
        }

        @Override
        public Class<?> getType(ELContext context)
        {
            return wrapped.getType(context);
        }

        @Override
        public Class<?> getExpectedType()
        {
            return expectedType;
        }

        @Override
        public String getExpressionString()
        {
            return wrapped.getExpressionString();
        }

        @Override
        public boolean isLiteralText()
        {
            return wrapped.isLiteralText();
        }

        @Override
        public boolean equals(Object other)
        {
            return other instanceof DesignTimeValueExpression &&
                wrapped.equals(((DesignTimeValueExpression)other).wrapped);
        }

        @Override
        public int hashCode()
        {
            return wrapped.hashCode();
        }
    }
}
