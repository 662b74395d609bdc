/*
 * Checks how parsed formulas evaluate over a small in-memory cube, giving one result per iterated
 * coordinate. createCube builds the dimensions and the iterator again on every call, but fills the
 * DataReader only once per test instance. run then drives an Evaluator through each coordinate,
 * resetting its median cache and all-null flag before every calc, and tags the results where no
 * cell held data. Each test compares those four-entry lists, one per entity, against values traced
 * by hand from the cell table.
 */
package kd.epm.eb.business.expr;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

import kd.epm.eb.business.expr.calc.FunCalcFactory;
import kd.epm.eb.business.expr.expr.AbsoluteCompareExpr;
import kd.epm.eb.business.expr.expr.BinaryExpr;
import kd.epm.eb.business.expr.expr.MemberGroupExpr;
import kd.epm.eb.business.expr.expr.NumberExpr;
import kd.epm.eb.business.expr.expr.RelativeCompareExpr;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.business.expr.oper.AddOper;

/**
 * A cube of Entity (E1..E4) by Account (A1..A3), iterated over every entity at A1.
 * Cells: E1 5 = 2 + 3; E2 6 against 2 + 3; E3 only A2 = 4; E4 empty.
 */
class EvaluateTest {

    /**
     * Replaced on every createCube call, so each run starts from a new iterator positioned before
     * the first coordinate.
     */
    private Cube cube;
    /**
     * Survives across run calls within one test method, so several runs in a test read the same
     * cells.
     */
    private DataReader dataReader;

    private void createCube() {
        Dimension entity = new Dimension("Entity", 1, 4);
        Dimension account = new Dimension("Account", 2, 3);
        List<Member> entities = new ArrayList<>();
        for (String number : new String[] {"E1", "E2", "E3", "E4"}) {
            entities.add(entity.addMember(number));
        }
        for (String number : new String[] {"A1", "A2", "A3"}) {
            account.addMember(number);
        }
        cube = new Cube();
        cube.setDimensionList(Arrays.asList(entity, account));
        cube.setFixMemberList(Collections.emptyList());
        CubeIterator iterator = new CubeIterator();
        iterator.addDimension("Entity", entities);
        // Only A1 is iterated, so each formula runs once per entity, and accounts A2 and A3 are
        // reached only through member references inside the formula.
        iterator.addDimension("Account", Collections.singletonList(account.getMember("A1")));
        cube.setIterator(iterator);
        // The cells are added only on the first call, so later runs do not add the same cells a
        // second time.
        if (dataReader == null) {
            dataReader = new DataReader(new Coordy(cube.getDimensionList()));
            put("E1", "A1", 5);
            put("E1", "A2", 2);
            put("E1", "A3", 3);
            put("E2", "A1", 6);
            put("E2", "A2", 2);
            put("E2", "A3", 3);
            put("E3", "A2", 4);
        }
    }

    private void put(String entity, String account, int value) {
        // The members go in the same Entity-then-Account order as the dimension list handed to
        // Coordy.
        Member[] members = {cube.getDimensionMap().get("Entity").getMember(entity), cube.getDimensionMap().get("Account").getMember(account)};
        dataReader.addData(members, value);
    }

    /**
     * Runs the formula at every iterated coordinate as the examine check does; an all-null
     * coordinate gives "none:" and the value.
     */
    private List<Object> run(IExpress expr, boolean ignoreNull) {
        createCube();
        Evaluator evaluator = new Evaluator();
        evaluator.setDataReader(dataReader);
        evaluator.setFunCalcMap(FunCalcFactory.getDefaultFunTable());
        evaluator.setCube(cube);
        evaluator.setIgnoreNull(ignoreNull);
        // Clears whatever the tree kept from an earlier evaluation before the first coordinate is
        // computed.
        expr.clearCache();
        List<Object> results = new ArrayList<>();
        CubeIterator iterator = cube.getIterator();
        while (iterator.hasNext()) {
            evaluator.setCurrentMembers(iterator.next());
            // Both resets happen per coordinate. A coordinate where any non-empty cell is read
            // clears the flag, and E4, where every cell is empty, keeps it, which is what yields
            // the none: entries.
            evaluator.getMedianCache().clear();
            evaluator.setAllNull(true);
            Object value = expr.calc(evaluator);
            results.add(evaluator.isAllNull() ? "none:" + value : value);
        }
        return results;
    }

    private List<Object> run(String script) {
        return run(ParseTest.parse(script), false);
    }

    @Test
    void comparisonReadsCellsAtEachCoordinate() {
        BinaryExpr expr = (BinaryExpr) ParseTest.parse("@MGE(Account|A1) = @MGE(Account|A2) + @MGE(Account|A3)");
        // as ExamineUtils sets them up: member keys, and the dimensions each group covers
        MemberGroupExpr a1 = (MemberGroupExpr) expr.getLeft();
        MemberGroupExpr a2 = (MemberGroupExpr) ((BinaryExpr) expr.getRight()).getLeft();
        MemberGroupExpr a3 = (MemberGroupExpr) ((BinaryExpr) expr.getRight()).getRight();
        String[] keys = {"MGE0", "MGE1", "MGE2"};
        MemberGroupExpr[] groups = {a1, a2, a3};
        for (int i = 0; i < 3; i++) {
            // Each group gets its own key, and with both dimensions covered its cell is read at
            // the iterated entity paired with its own account.
            groups[i].setMemberKey(keys[i]);
            groups[i].setDims(new HashSet<>(Arrays.asList("Entity", "Account")));
        }
        assertEquals(Arrays.asList(true, false, false, "none:true"), run(expr, false));
    }

    @Test
    void singleMembersMoveOnlyTheirDimension() {
        // E1 gives 5 = 2 + 3, so true. E2 gives 6 against 5, so false. At E3 the empty A1 is
        // compared with 4 + empty, so false.
        assertEquals(Arrays.asList(true, false, false, "none:true"), run("Account|A1 = Account|A2 + Account|A3"));
        // At E3 the empty A1 minus 4 gives -4.0.
        assertEquals(Arrays.asList(new BigDecimal(3), new BigDecimal(4), new BigDecimal("-4.0"), "none:null"), run("Account|A1 - Account|A2"));
        // At E3 the empty A1 makes the product null, yet the result is untagged because A2 held
        // data.
        assertEquals(Arrays.asList(new BigDecimal(10), new BigDecimal(12), null, "none:null"), run("Account|A1 * Account|A2"));
    }

    @Test
    void toleranceCompares() {
        IExpress absolute = new AbsoluteCompareExpr(new IExpress[] {
                ParseTest.parse("Account|A1 = Account|A2 + Account|A3"), new NumberExpr("1")});
        // With a tolerance of 1, E2's gap of 6 against 5 passes, while E3's gap of 4 does not.
        assertEquals(Arrays.asList(true, true, false, "none:true"), run(absolute, false));
        IExpress relative = new RelativeCompareExpr(new IExpress[] {
                ParseTest.parse("Account|A1 = Account|A2 + Account|A3"), new NumberExpr("0.1")});
        // A gap of 1 against 5 or 6 exceeds a relative 0.1 at E2 but falls within 0.25 below.
        assertEquals(Arrays.asList(true, false, false, "none:true"), run(relative, false));
        IExpress wider = new RelativeCompareExpr(new IExpress[] {
                ParseTest.parse("Account|A1 = Account|A2 + Account|A3"), new NumberExpr("0.25")});
        assertEquals(Arrays.asList(true, true, false, "none:true"), run(wider, false));
        // two tolerances on one comparison, evaluated together, keep their own results
        BinaryExpr both = new BinaryExpr(new AddOper());
        // The same sum tree sits under both tolerances. E2 passes within 1 but fails within 0, and
        // the expected false there shows that one result did not stand in for the other.
        IExpress sum = ParseTest.parse("Account|A1 = Account|A2 + Account|A3");
        both.setLeft(new AbsoluteCompareExpr(new IExpress[] {sum, new NumberExpr("1")}));
        both.setRight(new AbsoluteCompareExpr(new IExpress[] {sum, new NumberExpr("0")}));
        assertEquals(Arrays.asList(true, false, false, "none:true"), run(both, false));
    }

    @Test
    void emptyCellsFollowNullRules() {
        // a null side of a comparison counts as zero; two nulls depend on the operator
        assertEquals(Arrays.asList(false, false, true, "none:false"), run("Account|A2 > Account|A1"));
        // At E4 both cells are empty, so the outcome rests only on the ignoreNull flag.
        assertEquals("none:false", run(ParseTest.parse("Account|A1 < Account|A3"), false).get(3));
        assertEquals("none:true", run(ParseTest.parse("Account|A1 < Account|A3"), true).get(3));
        // 2 / 3 is rounded to twelve places, and the 2 / 0 term leaves it unchanged. At E3 the
        // empty A3 makes the whole result null.
        assertEquals(Arrays.asList(new BigDecimal("0.666666666667"), new BigDecimal("0.666666666667"), null, "none:null"),
                run("Account|A2 / Account|A3 - 2 / 0"));
    }

    @Test
    void nestedSidesKeepTheirOwnCachedValues() {
        // The left side gives 21 and the right side 176. No cell is read, so every coordinate
        // keeps the all-null tag.
        assertEquals(Collections.nCopies(4, "none:false"), run("(1 + 2) * (3 + 4) = (5 + 6) * (7 + 9)"));
        // an IF without an else part clears its cache and gives null when the condition fails
        assertEquals(Collections.nCopies(4, "none:null"), run("IF(1 > 2, 1 = 1,)"));
    }
}
