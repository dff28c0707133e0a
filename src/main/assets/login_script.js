// The app's login script: on a page showing a login form, finds its fields so the app's relogin
// can fill and send it (window.FABuild.internal, interface.js).
(function () {
    var internal = (window.FABuild = window.FABuild || {}).internal = window.FABuild.internal || {};
    if (internal.findLoginElements) internal.findLoginElements();
})();
