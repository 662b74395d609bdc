/*
 * Represents one binary operation as a tree node whose left and right operands are set after
 * construction. Three text renderers (toString, toOlap, getShowString) print it in infix form,
 * adding brackets from the operator priorities compared by OperationType.comparePRI. toPanel
 * builds display panels and uses a call-like form for add and or. Evaluation first packs both
 * operands into an argument array through init, then hands them to the calculator found in the
 * evaluator's map under the operator's text. init also fixes the cache key, so both depend on the
 * operands present at that first call.
 */
package kd.epm.eb.business.expr.expr;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.exception.KDBizException;
import kd.epm.eb.business.examinev2.PanelEnvironment;
import kd.epm.eb.business.examinev2.vo.ExprPanel;
import kd.epm.eb.business.expr.Evaluator;
import kd.epm.eb.business.expr.calc.FunCalc;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.business.expr.oper.AbstractOper;
import kd.epm.eb.business.expr.oper.AddOper;
import kd.epm.eb.business.expr.oper.OperationType;
import kd.epm.eb.business.expr.oper.OrOper;
import kd.epm.eb.business.expr.utils.ExprUtils;

import org.apache.commons.lang3.StringUtils;

public class BinaryExpr extends OperationExpr {
	private IExpress left = null;
	private IExpress right = null;
	/**
	 * Operands as handed to the calculator; this stays null until init copies left and right into
	 * it.
	 */
	IExpress[] args;
	private String cacheKey;
	private String showString;

	public IExpress getLeft() {
		return left;
	}

	public void setLeft(IExpress left) {
		this.left = left;
	}

	public IExpress getRight() {
		return right;
	}

	public void setRight(IExpress right) {
		this.right = right;
	}

	public BinaryExpr(AbstractOper operType) {
		super(operType);
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder();
		// The left child is wrapped only when comparePRI of this operator against the child's
		// operator is positive, while the right child below is also wrapped when the result is
		// zero. So, where comparePRI gives 0 for two subtractions, (a-b)-c prints as a-b-c but
		// a-(b-c) keeps its brackets.
		if (left instanceof BinaryExpr) {
			BinaryExpr __left = (BinaryExpr) left;
			if (OperationType.comparePRI(this.getOperType().getSID(), __left.getOperType().getSID()) > 0) {
				str.append("(" + this.left.toString() + ")");
			} else {
				str.append(this.left.toString());
			}

		} else {
			str.append(this.left.toString());
		}
		str.append(this.getOperType().getOper());
		// SID 为 20 的操作符，右侧不加小括号
		if(this.getOperType().getSID() == OperationType.OR) {
			str.append(this.right.toString());
		}else {
			if (right instanceof BinaryExpr) {
				BinaryExpr __right = (BinaryExpr) right;
				if (OperationType.comparePRI(this.getOperType().getSID(), __right.getOperType().getSID()) >= 0) {
					str.append("(" + this.right.toString() + ")");
				} else {
					str.append(this.right.toString());
				}
			} else {
				str.append(this.right.toString());
			}
		}
		

		return str.toString();
	}

	@Override
	public String toOlap() {
		// Both operands must be present; otherwise a KDBizException with an empty message is
		// thrown instead of returning text.
		if (left != null && right != null) {
			StringBuilder str = new StringBuilder();
			if (left instanceof BinaryExpr) {
				BinaryExpr __left = (BinaryExpr) left;
				if (OperationType.comparePRI(this.getOperType().getSID(), __left.getOperType().getSID()) > 0) {
					str.append("(").append(this.left.toOlap()).append(")");
				} else {
					str.append(this.left.toOlap());
				}

			} else {
				str.append(this.left.toOlap());
			}
			str.append(this.getOperType().getOper());
			// SID 为 20 的操作符，右侧不加小括号
			if(this.getOperType().getSID() == OperationType.OR) {
				str.append(this.right.toOlap());
			}else {
				if (right instanceof BinaryExpr) {
					BinaryExpr __right = (BinaryExpr) right;
					if (OperationType.comparePRI(this.getOperType().getSID(), __right.getOperType().getSID()) >= 0) {
						str.append("(").append(this.right.toOlap()).append(")");
					} else {
						str.append(this.right.toOlap());
					}
				} else {
					str.append(this.right.toOlap());
				}			
			}

			return str.toString();
		}
		throw new KDBizException("");
	}

	@Override
	public Object doCalc(Evaluator evaluator) {
		// init must come before the lookup because args is built lazily; calling doCalc is
		// therefore also one way the cache key gets fixed.
		this.init();
		// The calculator is chosen by the operator's text, so each operator symbol used needs an
		// entry in the evaluator's function map.
		FunCalc funCalc = evaluator.getFunCalcMap().get(getOperType().getOper());
		return funCalc.calc(evaluator, args);
	}
	
	private void init() {
		// The body runs once: once args exists, later setLeft or setRight calls change neither the
		// arguments passed to the calculator nor the cache key. For example, left key "a",
		// operator "*" and right key "b" give the key "a*b".
		if (args == null) {
			args = new IExpress[] { left, right };
			
			cacheKey = left.getCacheKey() + this.getOperType().getOper() + right.getCacheKey();
		}
	}

	@Override
	public List<ExprPanel> toPanel(PanelEnvironment env) {
		
		List<ExprPanel> panels = Lists.newLinkedList();
		
		boolean leftAddParenthesis = false;
		boolean rightAddParenthesis = false;
		
		if(left instanceof BinaryExpr ) {
			BinaryExpr _left = (BinaryExpr) left;
			leftAddParenthesis = (OperationType.comparePRI(this.getOperType().getSID(), _left.getOperType().getSID()) > 0);
		}
		if(this.getOperType().getSID() != OperationType.OR) {
			if(right instanceof BinaryExpr) {
				BinaryExpr _right = (BinaryExpr) right;
				rightAddParenthesis = (OperationType.comparePRI(this.getOperType().getSID(), _right.getOperType().getSID()) >= 0);
			}
			
		}

		// Add and or are shown as a call: the operator text followed by (left,right). No priority
		// brackets are needed there, so the two flags computed above apply only to the infix
		// branch.
		if (this.getOperType() instanceof AddOper || this.getOperType() instanceof OrOper) {
			ExprUtils.appendStringPanel(env, panels, getOperType().getOper());
			ExprUtils.appendStringPanel(env, panels, "(");
			ExprUtils.appendPartPanel(env, panels, false, left);
			ExprUtils.appendStringPanel(env, panels, ",");
			ExprUtils.appendPartPanel(env, panels, false, right);
			ExprUtils.appendStringPanel(env, panels, ")");
		} else {

			ExprUtils.appendPartPanel(env, panels, leftAddParenthesis, left);
			ExprUtils.appendStringPanel(env, panels, getOperType().getOper());
			ExprUtils.appendPartPanel(env, panels, rightAddParenthesis, right);
		}
		
		return panels;
	}

	@Override
	public String getCacheKey() {
		// Built on first use, from the children's keys, so nested nodes get keys of their own.
		this.init();
		return cacheKey;
	}

	@Override
	public void clearCache() {
		// Both operands must be set, since each is cleared directly; this does not reset args,
		// cacheKey or showString.
		left.clearCache();
		right.clearCache();
	}

	@Override
	public String getShowString(Evaluator evaluator) {
		// The text is computed once and then reused, so a later call with a different evaluator
		// returns the first result; only an empty result is recomputed.
		if (StringUtils.isEmpty(showString)) {
			StringBuilder str = new StringBuilder();
			if (left instanceof BinaryExpr) {
				BinaryExpr _left = (BinaryExpr) left;
				if (OperationType.comparePRI(getOperType().getSID(), _left.getOperType().getSID()) > 0) {
					str.append("(").append(left.getShowString(evaluator)).append(")");
				} else {
					str.append(left.getShowString(evaluator));
				}

			} else {
				str.append(left.getShowString(evaluator));
			}
			str.append(this.getOperType().getOper());
			// SID 为 20 的操作符，右侧不加小括号
			if (this.getOperType().getSID() == OperationType.OR) {
				str.append(this.right.getShowString(evaluator));
			} else {
				if (right instanceof BinaryExpr) {
					BinaryExpr _right = (BinaryExpr) right;
					if (OperationType.comparePRI(this.getOperType().getSID(), _right.getOperType().getSID()) >= 0) {
						str.append("(").append(this.right.getShowString(evaluator)).append(")");
					} else {
						str.append(this.right.getShowString(evaluator));
					}
				} else {
					str.append(right.getShowString(evaluator));
				}

			}
			this.showString = str.toString();
		}
		return showString;
	}
}
