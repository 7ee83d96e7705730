#version 150
uniform sampler2D sampler_diffuse;
uniform vec4 pipelineColor, modelColor;
in vec2 texCoords;
out vec4 fragColor;

void main() {
	fragColor = vec4((texture(sampler_diffuse, texCoords) * modelColor * pipelineColor).rgb, 1.0);
}
