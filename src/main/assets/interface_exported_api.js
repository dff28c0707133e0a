// The app's namespaces for the pages and the plugins' scripts, kept on every page.
(function () {
    var fab = window.FABuild = window.FABuild || {};
    fab.plugins = fab.plugins || {};
    fab.internal = fab.internal || {};
})();
