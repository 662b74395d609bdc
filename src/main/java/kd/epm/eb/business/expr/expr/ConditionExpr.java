/*
 * Represents an IF node made of a condition, a list of expressions for the true branch (lefts) and
 * an optional list for the false branch (rights). toString and toOlap print a block syntax that
 * lists every branch expression. Evaluation, the cache key and the show string instead work from a
 * three-slot array that init fills with the condition and only the first expression of each
 * branch. init runs on the first doCalc or clearCache; before that, getCacheKey returns null and
 * getShowString has no array to read.
 */
package kd.epm.eb.business.expr.expr;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.epm.eb.business.examinev2.PanelEnvironment;
import kd.epm.eb.business.examinev2.vo.ExprPanel;
import kd.epm.eb.business.expr.Evaluator;
import kd.epm.eb.business.expr.calc.FunCalc;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.business.expr.utils.ExprUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ConditionExpr extends AbstractExpr {
	private IExpress condition = null;
	private List<IExpress> lefts = null;
	private List<IExpress> rights = null;
	/**
	 * The slots are the condition, the first true-branch expression and the first false-branch
	 * expression; a branch with no expressions leaves its slot null.
	 */
	private IExpress[] params;
	private String cacheKey;
	private String showString;

	public IExpress getCondition() {
		return condition;
	}

	public void setCondition(IExpress condition) {
		this.condition = condition;
	}

	public List<IExpress> getLefts() {
		return lefts;
	}

	public void setLefts(List<IExpress> lefts) {
		this.lefts = lefts;
	}

	public List<IExpress> getRights() {
		return rights;
	}

	public void setRights(List<IExpress> rights) {
		this.rights = rights;
	}

	@Override
	public String toString() {

		// Without a condition or at least one true-branch expression the text form is empty,
		// whereas toOlap below throws for the same case.
		if (this.condition == null || this.lefts == null || this.lefts.isEmpty()) {
			return StringUtils.EMPTY;
		}

		StringBuilder str = new StringBuilder("IF").append(' ');
		str.append("[");
		str.append(this.condition.toString());
		str.append("]").append(' ');
		str.append("{").append("\r\n");
		if (this.lefts != null) {
			for (int i = 0, in = this.lefts.size(); i < in; i++) {
				str.append(this.lefts.get(i).toString()).append(";").append("\r\n");
			}
		}
		str.append("}");
		// The ELSE block is written only when the false branch has expressions.
		if (this.rights != null && !this.rights.isEmpty()) {
			str.append(' ');
			str.append("ELSE").append(' ').append("{").append("\r\n");
			for (int i = 0, in = this.rights.size(); i < in; i++) {
				str.append(this.rights.get(i).toString()).append(";").append("\r\n");
			}
			str.append("}");
		}

		return str.toString();
	}

	@Override
	public String toOlap() {

		if (this.condition == null || this.lefts == null || this.lefts.isEmpty()) {
			throw new KDBizException(ResManager.loadKDString("不合法的if语句", "ConditionExpr_0", "epm-eb-business", new Object[0]));
		}

		StringBuilder str = new StringBuilder("IF").append(' ');
		str.append('(');
		str.append(this.condition.toOlap());
		str.append(')').append(' ');
		str.append("{").append("\r\n");
		if (this.lefts != null && this.lefts.size() > 0) {
			this.lefts.forEach(left -> {
				str.append(left.toOlap()).append(";").append("\r\n");
			});
		}
		str.append("}");
		if (this.rights != null && this.rights.size() > 0) {
			str.append(' ');
			str.append("ELSE").append(' ').append("{").append("\r\n");
			this.rights.forEach(right -> {
				str.append(right.toOlap()).append(";").append("\r\n");
			});
			str.append("}");
		}

		return str.toString();
	}

	@Override
	public Object doCalc(Evaluator evaluator) {
		this.init(evaluator);
		FunCalc funCalc = evaluator.getFunCalcMap().get("IF");
		return funCalc.calc(evaluator, params);
	}

	@Override
	public void clearCache() {
		// Called with null because init never reads its argument; this also makes clearCache one
		// of the two calls that fix the cache key.
		this.init(null);
		for(IExpress param : params) {
			// An absent branch leaves its slot null.
			if (param != null) {
				param.clearCache();
			}
		}
	}
	
	private void init(Evaluator evaluator) {
		// Built once, so later setter calls change neither params nor the key. The condition is
		// read without a null check and must be set first. For example, condition key "c", lefts
		// keyed "x" and "y" and no rights give "IF(c,x,NULL)", with "y" left out.
		if (params == null) {
			StringBuilder sb = new StringBuilder();
			params = new IExpress[3];
			params[0] = this.condition;
			sb.append("IF(").append(params[0].getCacheKey()).append(",");
			if(CollectionUtils.isNotEmpty(this.lefts)) {
				params[1] = this.lefts.get(0);
				sb.append(params[1].getCacheKey());
			}else {
				sb.append("NULL");
			}
			sb.append(",");
			if(CollectionUtils.isNotEmpty(this.rights)) {
				params[2] = this.rights.get(0);
				sb.append(params[2].getCacheKey());
			}else {
				sb.append("NULL");
			}
			sb.append(")");
			cacheKey = sb.toString();
		}
	}

	@Override
	public String getCacheKey() {
		// Returns null until init has run through doCalc or clearCache.
		return cacheKey;
	}
	
	@Override
	public String getShowString(Evaluator evaluator) {
		// Reads params, so doCalc or clearCache must have run first. The text is then kept, and a
		// later call with another evaluator gets the first result.
		if (StringUtils.isEmpty(showString)) {
			StringBuilder showStringSb = new StringBuilder();
			showStringSb.append("IF(").append(this.condition.getShowString(evaluator)).append(",");
			if(params[1] != null) {
				showStringSb.append(params[1].getShowString(evaluator));
			}else {
				showStringSb.append("NULL");
			}
			showStringSb.append(",");
			if(params[2] != null) {
				showStringSb.append(params[2].getShowString(evaluator));
			}else {
				showStringSb.append("NULL");
			}
			showStringSb.append(")");
			this.showString = showStringSb.toString();
		}
		return showString;
	}

	@Override
	public List<ExprPanel> toPanel(PanelEnvironment env) {

		List<ExprPanel> panels = Lists.newLinkedList();

		ExprUtils.appendStringPanel(env, panels, "IF(");
		if (this.condition != null) {
			panels.addAll(this.condition.toPanel(env));
		}
		ExprUtils.appendStringPanel(env, panels, ",");

		// Unlike evaluation, every branch expression becomes panels, placed one after another
		// without separators. A null list shows NULL, but an empty list shows nothing.
		if (this.lefts != null) {
			for (IExpress left : this.lefts) {

				panels.addAll(left.toPanel(env));
			}
		} else {

			ExprUtils.appendStringPanel(env, panels, "NULL");
		}

		ExprUtils.appendStringPanel(env, panels, ",");

		if (this.rights != null) {
			for (IExpress right : this.rights) {

				panels.addAll(right.toPanel(env));
			}
		} else {

			ExprUtils.appendStringPanel(env, panels, "NULL");
		}

		ExprUtils.appendStringPanel(env, panels, ")");

		return panels;
	}
}
