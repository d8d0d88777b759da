/*
 * Wires the login screen's views to a LoginActivity. bind finds each required view by id, casts it
 * to the field's type and stores it on the target. It also attaches debounced click listeners that
 * call the matching onClick method. The returned LoginBindings keeps the four clickable views, so
 * unbind can detach their listeners and null the target's bound fields; a second unbind throws.
 */
package cn.quavatro.carat.business.login.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import cn.quavatro.carat.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ViewBinder<T> {

  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    // Created first so the clickable views can be stored on it as they are found.
    LoginBindings<T> bindings = createBindings(target);
    // The description strings go into the error reported when a required view is missing from the
    // layout.
    target.root = finder.castView(finder.findRequiredView(source, R.id.root, "field \'root\'"), R.id.root, "field \'root\'");
    // Clickable views are also kept on bindings, so their listeners can be cleared at unbind time
    // without reading the target's fields.
    bindings.loginContainerView = finder.findRequiredView(source, R.id.login_container, "field 'login_container' and method 'onClickLogin'");
    target.login_container = finder.castView(bindings.loginContainerView, R.id.login_container, "field 'login_container'");
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, so a double tap runs the action once.
    bindings.loginContainerView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickLogin();
      }
    });
    target.login_txt = finder.castView(finder.findRequiredView(source, R.id.login_txt, "field 'login_txt'"), R.id.login_txt, "field 'login_txt'");
    target.login_tip_txt = finder.castView(finder.findRequiredView(source, R.id.login_tip_txt, "field 'login_tip_txt'"), R.id.login_tip_txt, "field 'login_tip_txt'");
    target.phone_edit_txt = finder.castView(finder.findRequiredView(source, R.id.phone_edit_txt, "field 'phone_edit_txt'"), R.id.phone_edit_txt, "field 'phone_edit_txt'");
    // The field verification_code_container is bound to the invite_code_container id, and
    // verification_code_edit below is bound to invite_code_edit.
    target.verification_code_container = finder.castView(finder.findRequiredView(source, R.id.invite_code_container, "field 'verification_code_container'"), R.id.invite_code_container, "field 'verification_code_container'");
    bindings.verificationCodeBtnView = finder.findRequiredView(source, R.id.verification_code_btn, "field 'verification_code_btn' and method 'onClickVerificationCode'");
    target.verification_code_btn = finder.castView(bindings.verificationCodeBtnView, R.id.verification_code_btn, "field 'verification_code_btn'");
    bindings.verificationCodeBtnView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickVerificationCode();
      }
    });
    target.verification_code_edit = finder.castView(finder.findRequiredView(source, R.id.invite_code_edit, "field 'verification_code_edit'"), R.id.invite_code_edit, "field 'verification_code_edit'");
    bindings.ivBackView = finder.findRequiredView(source, R.id.iv_back, "field 'iv_back' and method 'onClickBack'");
    target.iv_back = finder.castView(bindings.ivBackView, R.id.iv_back, "field 'iv_back'");
    bindings.ivBackView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickBack();
      }
    });
    target.loading_view = finder.castView(finder.findRequiredView(source, R.id.loading_view, "field 'loading_view'"), R.id.loading_view, "field 'loading_view'");
    bindings.ivClearView = finder.findRequiredView(source, R.id.iv_clear, "field 'iv_clear' and method 'onClickClear'");
    target.iv_clear = finder.castView(bindings.ivClearView, R.id.iv_clear, "field 'iv_clear'");
    bindings.ivClearView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onClickClear();
      }
    });
    return bindings;
  }

  /**
   * Overridable factory, so a subclass binder can supply its own bindings type.
   */
  protected LoginBindings<T> createBindings(T target) {
    return new LoginBindings<T>(target);
  }

  protected static class LoginBindings<T extends LoginActivity> implements Unbinder {
    private T target;

    View loginContainerView;

    View verificationCodeBtnView;

    View ivBackView;

    View ivClearView;

    protected LoginBindings(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // A second unbind throws rather than touching an already-cleared target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      // Clearing target is what lets the check above detect a repeat call.
      target = null;
    }

    /**
     * Detaches the four click listeners and nulls all eleven bound fields, so the activity keeps
     * no view references afterwards.
     */
    protected void unbindViews(T target) {
      target.root = null;

      loginContainerView.setOnClickListener(null);
      target.login_container = null;
      target.login_txt = null;
      target.login_tip_txt = null;
      target.phone_edit_txt = null;
      target.verification_code_container = null;
      verificationCodeBtnView.setOnClickListener(null);
      target.verification_code_btn = null;
      target.verification_code_edit = null;
      ivBackView.setOnClickListener(null);
      target.iv_back = null;
      target.loading_view = null;
      ivClearView.setOnClickListener(null);
      target.iv_clear = null;
    }
  }
}
