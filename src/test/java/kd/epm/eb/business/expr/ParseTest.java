/*
 * Checks the formula parser. Parse2RPN turns a script into an expression tree, which the tests
 * inspect node by node, print back with toString and toOlap, and evaluate with an Evaluator
 * holding only the default function table. The tests cover operator priority and grouping, which
 * brackets printing keeps, and which malformed scripts are refused. They also cover
 * ScriptParseUtils splitting a script into statements.
 */
package kd.epm.eb.business.expr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.epm.eb.business.expr.calc.FunCalcFactory;
import kd.epm.eb.business.expr.expr.BinaryExpr;
import kd.epm.eb.business.expr.expr.ConditionExpr;
import kd.epm.eb.business.expr.expr.FunctionExpr;
import kd.epm.eb.business.expr.expr.MemberExpr;
import kd.epm.eb.business.expr.expr.NumberExpr;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.business.expr.parse.Parse2RPN;
import kd.epm.eb.business.expr.parse.ScriptParseUtils;

class ParseTest {

    static IExpress parse(String script) {
        Parse2RPN parse2RPN = new Parse2RPN();
        // The parser holds the tree it built, and getExpr reads it after parse.
        parse2RPN.parse(script);
        return parse2RPN.getExpr();
    }

    static Object calc(String script) {
        // No data reader or cube is set, so these scripts use constants alone.
        Evaluator evaluator = new Evaluator();
        evaluator.setFunCalcMap(FunCalcFactory.getDefaultFunTable());
        return parse(script).calc(evaluator);
    }

    @Test
    void formulaParsesToTreeAndPrintsBack() {
        BinaryExpr expr = (BinaryExpr) parse("@MGE(Account|A1) = @MGE(Account|A2) + @MGE(Account|A3)");
        assertEquals("=", expr.getOperType().getOper());
        assertEquals("+", ((BinaryExpr) expr.getRight()).getOperType().getOper());
        // toString writes each group member as MGE(Account@A1), while toOlap writes each as a
        // v('...') cell reference.
        assertEquals("MGE(Account@A1)=MGE(Account@A2)+MGE(Account@A3)", expr.toString());
        assertEquals("v('Account|A1')=v('Account|A2')+v('Account|A3')", expr.toOlap());

        ConditionExpr condition = (ConditionExpr) parse("IF(Account|A1 > 0, Account|A2 = 1, Account|A3 = 2.5)");
        assertEquals("Account|A1>0", condition.getCondition().toString());
        // Index 0 of the rights holds the third IF argument, the else branch.
        assertEquals("Account|A3=2.5", condition.getRights().get(0).toOlap());

        FunctionExpr function = (FunctionExpr) parse("@Children(Account|A1)");
        assertInstanceOf(MemberExpr.class, function.getParams().get(0));
        assertEquals("@Children(Account|A1)", function.toString());
        // a name with inner capitals prints as registered, so it parses back
        assertEquals("@IChildrens(Account|A1)", parse(parse("@IChildrens(Account|A1)").toString()).toString());
        NumberExpr integer = new NumberExpr();
        integer.setNumber(5);
        // A NumberExpr set from an int still prints without a decimal part after cloning.
        assertEquals("5", integer.clone().toOlap());
    }

    @Test
    void badIfIsRefused() {
        // This is the OLAP package's ParseException, not the one of this package that
        // malformedFormulasAreRefused expects.
        Class<kd.epm.eb.olap.impl.execute.impl.expr.parse.ParseException> error =
                kd.epm.eb.olap.impl.execute.impl.expr.parse.ParseException.class;
        assertThrows(error, () -> parse("IF(Account|A1 > 0, 1, 2, 3)"));
        assertThrows(error, () -> parse("IF(Account|A1 > 0), 1, 2)"));
    }

    @Test
    void priorityAndGrouping() {
        assertEquals(new BigDecimal(7), calc("1 + 2 * 3"));
        // Subtraction groups left to right, so (1 - 2) - 3 gives -4. The brackets in the next line
        // give 1 - (-1) = 2.
        assertEquals(new BigDecimal(-4), calc("1 - 2 - 3"));
        assertEquals(new BigDecimal(2), calc("1 - (2 - 3)"));
        // The product keeps the scale of 1.5, so it is 3.0 rather than 3.
        assertEquals(new BigDecimal("3.0"), calc("1.5 * 2"));
        // comparisons bind tighter than AND, AND tighter than OR
        assertEquals(true, calc("1 < 2 OR 3 > 4 AND 1 = 2"));
        // Lowercase "and" is accepted too. The bracketed OR is true, and true AND false gives
        // false.
        assertEquals(false, calc("(1 < 2 OR 3 > 4) and 1 = 2"));
        assertEquals(true, calc("2 * 3 >= 6"));
    }

    @Test
    void bracketsPrintAsNeeded() {
        // Brackets print only where they are needed: for the right operand of a minus, or for a
        // sum under a product. Operators print without spaces.
        assertEquals("1-(2-3)", parse("1-(2-3)").toString());
        assertEquals("1-2-3", parse("(1-2)-3").toString());
        assertEquals("(1+2)*3", parse("((1+2))*3").toString());
        assertEquals("1+2*3", parse("1+(2*3)").toString());
        assertEquals("trueORfalseANDtrue", parse("true OR (false AND true)").toString());
        assertEquals("(trueORfalse)ANDtrue", parse("(true OR false) AND true").toString());
    }

    @Test
    void malformedFormulasAreRefused() {
        for (String script : new String[] {"1 +", "(1 + 2", "1 + 2)", "1 2", "* 2", "@Unknown(Account|A1)", "1, 2"}) {
            // Passing the script as the failure message names the case that was not refused.
            assertThrows(ParseException.class, () -> parse(script), script);
        }
    }

    @Test
    void scriptSplitsIntoStatements() {
        List<IExpress> exprs = new ScriptParseUtils().prase("1 + 2; IF(1 > 0, 1, 2) ; ");
        // The trailing semicolon and space add no third statement.
        assertEquals(2, exprs.size());
        assertInstanceOf(ConditionExpr.class, exprs.get(1));
    }
}
