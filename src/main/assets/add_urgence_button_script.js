// The page hook of CustomWebElementsPlugin: an emergency ("Urgence") button on the login page,
// leading to the contacts page.
(function () {
    var custom = window.BryjBuildCustom = window.BryjBuildCustom || {};
    custom.addUrgenceButton = function () {
        if (document.getElementById('bryj-urgence-button')) return;
        var button = document.createElement('a');
        button.id = 'bryj-urgence-button';
        button.href = '/contacts/';
        button.textContent = 'Urgence';
        button.style.cssText = 'display:block;margin:16px;padding:12px;text-align:center;' +
            'background:#003781;color:#FFFFFF;border-radius:8px;text-decoration:none;';
        document.body.appendChild(button);
    };
})();
