/*
 * Turns one formula string into an expression tree in two passes. toRPN scans the text once,
 * making operands and operators and putting them in reverse Polish order with an operator stack;
 * build then folds that list into BinaryExpr nodes. Brackets never reach the operator stack: a
 * bracketed part, an @ call and an IF(...) are each cut out whole with closeIndex and become one
 * operand, a bracketed part through a nested Parse2RPN. The result is kept in a field, so getExpr
 * returns the tree of the last parse.
 */
package kd.epm.eb.business.expr.parse;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.epm.eb.business.expr.ParseException;
import kd.epm.eb.business.expr.expr.BinaryExpr;
import kd.epm.eb.business.expr.expr.BooleanExpr;
import kd.epm.eb.business.expr.expr.ConditionExpr2Proxy;
import kd.epm.eb.business.expr.expr.FunctionExprProxy;
import kd.epm.eb.business.expr.expr.IntExpr;
import kd.epm.eb.business.expr.expr.MemberExpr;
import kd.epm.eb.business.expr.expr.MemberGroupExprProxy;
import kd.epm.eb.business.expr.expr.NameExpr;
import kd.epm.eb.business.expr.expr.NumberExpr;
import kd.epm.eb.business.expr.expr.StringExpr;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.business.expr.face.IParse;
import kd.epm.eb.business.expr.oper.AbstractOper;
import kd.epm.eb.business.expr.oper.AddOper;
import kd.epm.eb.business.expr.oper.DivideOper;
import kd.epm.eb.business.expr.oper.EqualOper;
import kd.epm.eb.business.expr.oper.GreaterEqualOper;
import kd.epm.eb.business.expr.oper.GreaterOper;
import kd.epm.eb.business.expr.oper.LessEqualOper;
import kd.epm.eb.business.expr.oper.LessOper;
import kd.epm.eb.business.expr.oper.MinusOper;
import kd.epm.eb.business.expr.oper.MultiplyOper;
import kd.epm.eb.business.expr.oper.NotEqualOper;
import kd.epm.eb.business.expr.oper.OperationType;
import kd.epm.eb.business.expr.oper.OrOper;
import kd.epm.eb.business.expr.oper.PlusOper;

/**
 * Parses one formula: operands and operators go to reverse Polish order by priority (equal
 * priorities group from the left), which then becomes a tree of BinaryExpr nodes.
 */
public class Parse2RPN implements IParse {

    /**
     * Characters that end a word.
     */
    private static final String WORD_END = "+-*/=<>(),;\"@";

    private IExpress expr;

    @Override
    public void parse(String script) {
        List<Object> rpn = toRPN(script);
        // Empty or all-blank text gives an empty list, and so a null tree rather than an error.
        expr = rpn.isEmpty() ? null : build(rpn);
    }

    @Override
    public IExpress getExpr() {
        return expr;
    }

    private List<Object> toRPN(String script) {
        List<Object> output = new ArrayList<>(16);
        Deque<AbstractOper> operStack = new ArrayDeque<>(8);
        // Operands and operators must alternate, starting with an operand, and this flag tracks
        // which is due; so a leading or doubled operator, as in -3 or 1*-2, throws.
        boolean expectOperand = true;
        int index = 0;
        int length = script.length();
        while (index < length) {
            char c = script.charAt(index);
            if (Character.isWhitespace(c)) {
                index++;
                continue;
            }
            IExpress operand = null;
            AbstractOper oper = null;
            int end;
            if (c == '@') {
                int open = script.indexOf('(', index);
                if (open == -1) {
                    throw error(script.substring(index));
                }
                end = closeIndex(script, open) + 1;
                String text = script.substring(index, end);
                // Only the name between @ and the first bracket decides between member group and
                // function; the whole text up to the matching bracket goes to the chosen proxy.
                if (MemberGroupExprProxy.TAG.equals(script.substring(index + 1, open).trim())) {
                    operand = MemberGroupExprProxy.get(text);
                } else {
                    operand = FunctionExprProxy.get(text);
                }
                // A proxy that returns null has not recognised the text, and that is reported as a
                // parse error.
                if (operand == null) {
                    throw error(text);
                }
            } else if (c == '(') {
                end = closeIndex(script, index) + 1;
                Parse2RPN inner = new Parse2RPN();
                // The inside is parsed on its own, so (1+2)*3 yields the tree for 1+2 as one
                // operand before *; empty brackets give a null tree and throw.
                inner.parse(script.substring(index + 1, end - 1));
                operand = inner.getExpr();
                if (operand == null) {
                    throw error(script.substring(index, end));
                }
            } else if (c == '"') {
                // The string ends at the next quote, with no escape; when indexOf returns -1, end
                // becomes 0, which means the quote is never closed.
                end = script.indexOf('"', index + 1) + 1;
                if (end == 0) {
                    throw error(script.substring(index));
                }
                operand = new StringExpr(script.substring(index + 1, end - 1));
            } else if (c == ')' || c == ',' || c == ';') {
                // These characters appear only inside parts that are cut out whole, so meeting one
                // here means a stray bracket, comma or semicolon.
                throw error(script.substring(index));
            } else if (WORD_END.indexOf(c) != -1) {
                // At the end of the text, next is a space, so a final < or > is taken alone.
                char next = index + 1 < length ? script.charAt(index + 1) : ' ';
                end = index + 1;
                if (c == '+') {
                    oper = new PlusOper();
                } else if (c == '-') {
                    oper = new MinusOper();
                } else if (c == '*') {
                    oper = new MultiplyOper();
                } else if (c == '/') {
                    oper = new DivideOper();
                } else if (c == '=') {
                    oper = new EqualOper();
                } else if (c == '<' && next == '>') {
                    oper = new NotEqualOper();
                    end++;
                } else if (c == '<' && next == '=') {
                    oper = new LessEqualOper();
                    end++;
                } else if (c == '<') {
                    oper = new LessOper();
                } else if (next == '=') {
                    oper = new GreaterEqualOper();
                    end++;
                } else {
                    // Only > reaches this branch, since every other word-ending character is
                    // handled above.
                    oper = new GreaterOper();
                }
            } else {
                end = index;
                // The bar is not a word end, so dim|member stays one word, and so does a decimal
                // such as 1.5.
                while (end < length && !Character.isWhitespace(script.charAt(end)) && WORD_END.indexOf(script.charAt(end)) == -1) {
                    end++;
                }
                String word = script.substring(index, end);
                if ("AND".equalsIgnoreCase(word)) {
                    oper = new AddOper();
                } else if ("OR".equalsIgnoreCase(word)) {
                    oper = new OrOper();
                } else if ("IF".equalsIgnoreCase(word) && end < length && script.charAt(end) == '(') {
                    end = closeIndex(script, end) + 1;
                    operand = ConditionExpr2Proxy.get(script.substring(index, end));
                } else {
                    operand = toOperand(word);
                }
            }

            if (oper != null) {
                if (expectOperand) {
                    throw error(script.substring(index));
                }
                // Popping on equal priority too makes runs group from the left: 1-2-3 gives 1 2 -
                // 3 -, that is (1-2)-3, while 1+2*3 keeps + below * and gives 1 2 3 * +.
                while (!operStack.isEmpty() && OperationType.comparePRI(operStack.peek().getSID(), oper.getSID()) >= 0) {
                    output.add(operStack.pop());
                }
                operStack.push(oper);
                expectOperand = true;
            } else {
                if (!expectOperand) {
                    throw error(script.substring(index));
                }
                output.add(operand);
                expectOperand = false;
            }
            index = end;
        }
        // A trailing operator leaves an operand due and throws; when nothing was read at all, the
        // empty list is returned instead.
        if (expectOperand && !output.isEmpty()) {
            throw error(script);
        }
        while (!operStack.isEmpty()) {
            output.add(operStack.pop());
        }
        return output;
    }

    private static IExpress toOperand(String word) {
        // Digits alone become an IntExpr held as a BigInteger, so long runs of digits do not
        // overflow.
        if (word.matches("\\d+")) {
            return new IntExpr(new BigInteger(word));
        }
        // Both sides of the point need digits, so .5 or 5. falls through to a name.
        if (word.matches("\\d+\\.\\d+")) {
            return new NumberExpr(word);
        }
        if ("true".equalsIgnoreCase(word) || "false".equalsIgnoreCase(word)) {
            return new BooleanExpr(word);
        }
        int bar = word.indexOf('|');
        // The bar must not come first, so |A becomes a name; a|b|c splits at the first bar into
        // dimension a and member b|c.
        if (bar > 0) {
            MemberExpr memberExpr = new MemberExpr();
            memberExpr.setDimNumber(word.substring(0, bar));
            memberExpr.setNumber(word.substring(bar + 1));
            return memberExpr;
        }
        return new NameExpr(word);
    }

    private static IExpress build(List<Object> rpn) {
        Deque<IExpress> stack = new ArrayDeque<>(8);
        for (Object token : rpn) {
            if (token instanceof AbstractOper) {
                BinaryExpr binaryExpr = new BinaryExpr((AbstractOper) token);
                // Right is popped before left because the left operand was pushed first; the
                // alternation checked in toRPN leaves exactly one node on the stack at the end.
                binaryExpr.setRight(stack.pop());
                binaryExpr.setLeft(stack.pop());
                stack.push(binaryExpr);
            } else {
                stack.push((IExpress) token);
            }
        }
        return stack.pop();
    }

    /**
     * The index of the bracket that closes the one at open.
     */
    private static int closeIndex(String script, int open) {
        // Depth counts every bracket from open onward, including any inside quoted text, and a
        // bracket still unclosed at the end throws.
        int depth = 0;
        for (int i = open; i < script.length(); i++) {
            char c = script.charAt(i);
            if (c == '(') {
                depth++;
            } else if (c == ')' && --depth == 0) {
                return i;
            }
        }
        throw error(script.substring(open));
    }

    private static ParseException error(String text) {
        // The message is a localized prefix followed by the text from the point where parsing
        // failed.
        return new ParseException(ResManager.loadKDString("公式解析错误，请检查：", "Parse2RPN_0", "epm-eb-business") + text);
    }
}
