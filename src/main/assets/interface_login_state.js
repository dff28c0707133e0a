// The generic logged-in check: a page showing a password field is a login page.
(function () {
    var internal = (window.FABuild = window.FABuild || {}).internal = window.FABuild.internal || {};
    internal.login = internal.login || {};
    internal.login.genericLoginState = function () {
        var fields = document.querySelectorAll('input[type=password]');
        for (var i = 0; i < fields.length; i++) {
            var f = fields[i];
            if (f.offsetWidth || f.offsetHeight || f.getClientRects().length) return 'isNotLoggedIn';
        }
        return 'isLoggedIn';
    };
})();
