// The page-side interface of the app's login injections: window.FABuild.internal.
// Run at page start; the login scripts the app injects later call these functions.
(function () {
    var fab = window.FABuild = window.FABuild || {};
    fab.plugins = fab.plugins || {};
    var internal = fab.internal = fab.internal || {};
    var found = {};

    function visible(el) {
        return !!el && !!(el.offsetWidth || el.offsetHeight || el.getClientRects().length);
    }

    function setValue(field, value) {
        if (!field) return;
        field.focus();
        field.value = value;
        field.dispatchEvent(new Event('input', { bubbles: true }));
        field.dispatchEvent(new Event('change', { bubbles: true }));
    }

    // Finds a visible password field and its form; null when the page shows no login form.
    internal.findLoginElements = function () {
        var passwords = Array.prototype.filter.call(document.querySelectorAll('input[type=password]'), visible);
        if (!passwords.length) return null;
        var password = passwords[0];
        var form = password.form || password.closest('form') || document;
        var fields = Array.prototype.filter.call(
            form.querySelectorAll('input[type=text], input[type=email], input[type=tel], input:not([type])'), visible);
        var submit = form.querySelector('[type=submit], button:not([type=button])');
        found = { form: form, username: fields.length ? fields[0] : null, password: password, submit: submit };
        return true;
    };

    // The same from the config's selectors; null unless the form and its submit button are there.
    internal.findLoginElementsFromSelectors = function (formSelector, usernameSelector, passwordSelector, submitSelector) {
        var form = document.querySelector(formSelector);
        if (!form) return null;
        var submit = form.querySelector(submitSelector) || document.querySelector(submitSelector);
        if (!submit) return null;
        var username = usernameSelector ? form.querySelector(usernameSelector) : null;
        var password = passwordSelector && passwordSelector !== 'null' ? form.querySelector(passwordSelector) : null;
        if (!username && !password) return null;
        found = { form: form, username: username, password: password, submit: submit };
        return true;
    };

    internal.fillUsernameInLoginForm = function (username) { setValue(found.username, username); };
    internal.fillPasswordInLoginForm = function (password) { setValue(found.password, password); };

    internal.submitLoginForm = function () {
        if (found.submit) found.submit.click();
        else if (found.form && found.form.submit) found.form.submit();
    };

    // Reports the typed credentials to the app when the login form is sent.
    internal.addLoginSubmitListener = function () {
        var target = found.form;
        if (!target || target.__fabLoginListener) return true;
        target.__fabLoginListener = true;
        var report = function () {
            var login = window.bryj_build_login;
            if (login && login.onLoginSubmit) {
                login.onLoginSubmit(found.username ? found.username.value : '', found.password ? found.password.value : '');
            }
        };
        target.addEventListener('submit', report, true);
        if (found.submit) found.submit.addEventListener('click', report, true);
        return true;
    };
})();
